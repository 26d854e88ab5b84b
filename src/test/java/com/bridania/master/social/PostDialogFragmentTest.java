/*
 * Opens the Social tab through NewsAndSocialTabActivityTest.open, triggers the post menu item, and
 * checks the intent the dialog's Twitter button starts.
 */
package com.bridania.master.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridania.master.AppResources;
import com.bridania.master.lineup.Festival;
import com.bridania.master.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Posting from the Social tab: its post item opens the post dialog, whose tweet button opens the
 * web composer with the festival hashtag when no Twitter app is installed.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class PostDialogFragmentTest {

    @Test
    public void thePostItemTweetsTheHashtag() throws Exception {
        NewsAndSocialTabActivity activity = NewsAndSocialTabActivityTest.open(AppSettings.SocialTab.SOCIAL);
        shadowOf(activity).getOptionsMenu().performIdentifierAction(AppResources.IdRes.menu_post, 0);
        Festival.settle();
        // The dialog is looked up under SocialFragment.TAG, the tag it is shown with.
        PostDialogFragment dialog = (PostDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SocialFragment.TAG);
        dialog.getView().findViewById(AppResources.IdRes.post_dialog_twitter_btn).performClick();

        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The hashtag's # is encoded as %23 and the url parameter is left empty.
        assertEquals("https://twitter.com/intent/tweet?text=%23countyfair&url=", tweet.getDataString());
    }
}
