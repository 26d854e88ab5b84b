/*
 * Drives the newsletter form against a local backend. signUp fills and submits the form, and the
 * test checks the record the backend received, the page the flipper shows, and the alert for an
 * address signed up twice.
 */
package com.bridania.master.social.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.bridania.backend.FestBackend;
import com.bridania.backend.SocialRoutes;
import com.bridania.master.AppResources;
import com.bridania.master.lineup.Festival;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.NewsAndSocialTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NewsLetterFragmentTest {

    private static void signUp(NewsAndSocialTabActivity activity, String email) throws InterruptedException {
        // The ids and values arrays line up by index, so the email goes into both the email and
        // confirm fields and 50010 into the zip field.
        int[] ids = {AppResources.IdRes.newsletter_first_name, AppResources.IdRes.newsletter_last_name,
                AppResources.IdRes.newsletter_email, AppResources.IdRes.newsletter_email_confirm, AppResources.IdRes.newsletter_zip};
        String[] values = {"Ann", "Lee", email, email, "50010"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        activity.findViewById(AppResources.IdRes.newsletter_submit_btn).performClick();
        // A fixed ten settle rounds with no condition checked, so a slower reply would not be
        // waited for.
        for (int i = 0; i < 10; i++) {
            Festival.settle();
        }
    }

    @Test
    public void aSignUpReachesTheBackendAndASecondOneShowsItsRefusal() throws Exception {
        FestBackend backend = FestBackend.start(File.createTempFile("package", ".json"));
        try {
            AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
            // SIGNUPS is static, so it is cleared to make index 0 this test's sign-up.
            SocialRoutes.SIGNUPS.clear();
            NewsAndSocialTabActivity activity = Robolectric.buildActivity(NewsAndSocialTabActivity.class, NewsAndSocialTabActivity
                    .newIntentForTab(RuntimeEnvironment.getApplication(), AppSettings.SocialTab.NEWSLETTER)).setup().get();
            Festival.settle();
            signUp(activity, "ann@fair.example");
            // The backend recorded the zip under the ZipCode key.
            assertEquals("50010", SocialRoutes.SIGNUPS.get(0).getString("ZipCode"));
            ViewFlipper pages = (ViewFlipper) activity.findViewById(AppResources.IdRes.newsletter_view_flipper);
            // After a successful sign-up the flipper shows child 1.
            assertEquals(1, pages.getDisplayedChild());

            // Resubmit returns to the form so the same address can be entered again.
            activity.findViewById(AppResources.IdRes.newsletter_resubmit_btn).performClick();
            signUp(activity, "ann@fair.example");
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(alert.isShowing());
            assertEquals("ann@fair.example is already signed up.", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
            // After the refusal the flipper is back on the form, child 0.
            assertEquals(0, pages.getDisplayedChild());
        } finally {
            backend.stop();
        }
    }
}
