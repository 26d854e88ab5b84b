/*
 * Signs in to Twitter from the settings screen and checks that the button's label changes from log
 * in to log out.
 */
package com.bridania.master.social.news.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.bridania.master.R;
import com.bridania.master.settings.LoginState;
import com.bridania.master.settings.SettingsActivity;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Twitter sign-in from the settings screen, through the TwitterFragment the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterFragmentTest {

    /**
     * The account and session are static, so they are cleared after each test to leave later tests
     * signed out.
     */
    @After
    public void signOut() {
        TwitterAuthClient.account = null;
        TwitterAuthClient.activeSession = null;
    }

    @Test
    public void theSettingsButtonSignsInAndTurnsToLogOut() {
        // An account is set before the click; the click is then expected to end in a signed-in
        // state and a relabelled button.
        TwitterAuthClient.account = new TwitterSession("fairgoer");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Button button = (Button) activity.findViewById(R.id.settings_new_twitter_login);
        assertEquals(activity.getString(R.string.settings_log_in_btn), button.getText().toString());

        button.performClick();
        assertTrue(LoginState.isTwitterLoggedIn());
        assertEquals(activity.getString(R.string.settings_log_out_btn), button.getText().toString());
    }
}
