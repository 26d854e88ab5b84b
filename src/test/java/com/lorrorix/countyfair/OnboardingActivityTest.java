/*
 * Drives OnboardingActivity through its two pages: choosing push tags and pressing Next, then
 * pressing Save on the social page. It checks the page header, the pager position, the saved push
 * tags, the start of LandingActivity, the onboarding-complete setting and the analytics hits
 * recorded on the GoogleAnalytics instance.
 */
package com.lorrorix.countyfair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.LandingActivity;
import com.bridania.master.settings.AppSettings;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    @Test
    public void pushTagsThenSocialSaveOpenTheLanding() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        LinearLayout header = onboarding.findViewById(R.id.onboarding_position_header);
        // The header has one entry per onboarding page, two here.
        assertEquals(2, header.getChildCount());
        assertEquals("2", ((TextView) header.getChildAt(1).findViewById(R.id.onboarding_position_number)).getText().toString());
        // At startup the second entry's number is drawn in white.
        assertEquals(Color.WHITE, ((TextView) header.getChildAt(1).findViewById(R.id.onboarding_position_number)).getCurrentTextColor());
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(onboarding).hits;
        // The hits list is cleared so only hits sent by the taps below are searched.
        hits.clear();

        ListView tags = onboarding.findViewById(AppResources.IdRes.push_tag_list);
        // Clicking the item at position 2 changes the tag choice; the saved set afterwards holds
        // "Festival news" and "Schedule changes".
        tags.performItemClick(null, 2, 2);
        onboarding.findViewById(AppResources.IdRes.push_tag_next_btn).performClick();
        // Next moves the pager to the second page, and the first entry's number is then white as
        // well.
        assertEquals(1, ((ViewPager) onboarding.findViewById(R.id.onboarding_view_pager)).getCurrentItem());
        assertEquals(Color.WHITE, ((TextView) header.getChildAt(0).findViewById(R.id.onboarding_position_number)).getCurrentTextColor());
        assertEquals(new HashSet<>(Arrays.asList("Festival news", "Schedule changes")),
                PreferenceManager.getDefaultSharedPreferences(onboarding).getStringSet("push_tags", null));

        onboarding.findViewById(AppResources.IdRes.social_save_btn).performClick();
        // Save starts LandingActivity, marks onboarding complete and finishes the onboarding
        // screen.
        assertEquals(LandingActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppSettings.getInstance().isOnboardingComplete());
        assertTrue(onboarding.isFinishing());

        String social = onboarding.getString(R.string.analytics_category_onboarding_social);
        String off = onboarding.getString(R.string.analytics_action_off);
        boolean facebookOff = false;
        for (Map<String, String> hit : hits) {
            // |= makes a single hit with the social category, the off action and the Facebook
            // label enough to pass.
            facebookOff |= social.equals(hit.get("&ec")) && off.equals(hit.get("&ea"))
                    && onboarding.getString(R.string.analytics_label_facebook).equals(hit.get("&el"));
        }
        assertTrue(facebookOff);
        // "Offers" must appear somewhere in the recorded hits.
        assertTrue(hits.toString().contains("Offers"));
    }
}
