/*
 * Exercises SettingsActivity's buttons, toggles and prompts end to end. Login state lives in
 * static fields of the SDK classes and of SettingsFragment, so logOut clears them after every test
 * to keep one test's login from leaking into the next. Tests that need a server start FestBackend
 * against a temp package file and point GP_BASE_URL or GraphRequest.graphUrl at it. Dialogs are
 * driven through Robolectric shadows, and idleMainLooper runs work that a dialog button posted
 * before the result is checked.
 */
package com.bridania.master.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.bridania.master.R;
import com.bridania.backend.FestBackend;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.developer.DeveloperViewActivity;
import com.bridania.master.push.PushTagSelectionActivity;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.view.FestToggle;
import com.bridania.backend.SocialRoutes;
import com.bridania.master.MainLooper;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.bridania.master.preferences.EmployeeAuth;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import android.widget.Button;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open() {
        // setup() runs create, start and resume, so views are laid out and findViewById works at
        // once.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void logOut() {
        // Every field reset here is static; without this, a login set in one test would still hold
        // in the next.
        AccessToken.setCurrentAccessToken(null);
        LoginManager.account = null;
        SettingsFragment.facebookEmail = null;
        TwitterAuthClient.account = null;
        TwitterAuthClient.activeSession = null;
    }

    @Test
    public void feedbackIsAMailToTheFestivalWithTheDeviceDetails() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.settings_new_send_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@countyfair.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Only the app lines of the body are checked: the package name, then the version on the
        // next line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App: " + activity.getPackageName() + "\nApp Version: 1.0"));
    }

    @Test
    public void updateDataImportsTheFestivalPackageFromTheBackend() throws Exception {
        File file = folder.newFile("package.json");
        // The backend serves the file, and updateData rewrites it before each tap, so each update
        // gets that call's JSON.
        FestBackend backend = FestBackend.start(file);
        try {
            AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
            updateData(file, "{\"ApplicationConfiguration\":[{\"DisplayName\":\"Spring Fair\",\"Details\":\"May 1 - 3\"}]}");
            // The second package replaces the first, so the final screen must show its name and
            // dates and not the first one's.
            updateData(file, "{\"ApplicationConfiguration\":[{\"DisplayName\":\"Harvest Fair\",\"Details\":\"Sept 4 - 6\"}],"
                    + "\"TriviaQuestions\":[{\"QuestionId\":1,\"Question\":\"Who judges the pies?\","
                    + "\"Answer1\":\"The mayor\",\"Answer2\":\"The sheriff\",\"CorrectAnswer\":0}]}");
        } finally {
            backend.stop();
        }
        // TriviaQuestions is only in the second package, so a row here shows that import also
        // filled other tables.
        Cursor rows = DatabaseManager.getAppDatabase().query("TriviaQuestions", null, null, null, null);
        assertTrue(rows.moveToFirst());
        assertEquals("Who judges the pies?", rows.getString(rows.getColumnIndexOrThrow("Question")));
        rows.close();
        // A new activity reads the stored configuration when created, so its header shows the
        // latest import.
        SettingsActivity again = open();
        assertEquals("Harvest Fair", ((TextView) again.findViewById(R.id.main_menu_city_name_txt)).getText().toString());
        assertEquals("Sept 4 - 6", ((TextView) again.findViewById(R.id.main_menu_date)).getText().toString());
    }

    /** Serves the package and taps Settings' "Update data", waiting for its progress dialog to close. */
    private static void updateData(File file, String json) throws Exception {
        // Written before the tap so the backend serves this JSON for this update.
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        open().findViewById(R.id.settings_new_update_data).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Waits up to 500 × 10 ms, about five seconds, idling the main looper each time so a
        // posted dismiss can run.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void pushTopicsAreChosenOnTheirOwnPageAndStored() {
        SettingsActivity activity = open();
        assertTrue(activity.findViewById(R.id.settings_push_button).isShown());
        activity.findViewById(R.id.settings_push_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushTagSelectionActivity.class.getName(), started.getComponent().getClassName());
        PushTagSelectionActivity topics = Robolectric.buildActivity(PushTagSelectionActivity.class, started).setup().get();
        ListView list = topics.findViewById(R.id.push_tag_list);
        // After one tap on the first row, the stored set must hold exactly the two topics asserted
        // below.
        list.performItemClick(null, 0, 0);
        topics.findViewById(R.id.push_tag_next_btn).performClick();
        // Next stores the choice under "push_tags" in the default shared preferences and finishes
        // the page.
        assertEquals(new HashSet<>(Arrays.asList("Schedule changes", "Offers")),
                PreferenceManager.getDefaultSharedPreferences(topics).getStringSet("push_tags", null));
        assertTrue(topics.isFinishing());
    }

    @Test
    public void temperatureUnitIsStoredWhenPicked() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.settings_tempature_button).performClick();
        // Item 1 turns Celsius on; item 0, picked next, turns it off.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(AppSettings.getInstance().isCelsiusEnabled());
        activity.findViewById(R.id.settings_tempature_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(AppSettings.getInstance().isCelsiusEnabled());
    }

    @Test
    public void resetUserDataStartsTheAppOver() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.settings_new_reset_update_data).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper; idling runs it so the restart
        // exists before it is checked.
        ShadowLooper.idleMainLooper();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashAppActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the splash screen replace the whole task rather than
        // stack on top.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scheduleSharingNeedsFacebookThenToggles() {
        SettingsActivity activity = open();
        FestToggle toggle = activity.findViewById(R.id.settings_new_schedule_share_toggle);
        assertTrue(toggle.isShown());
        // With no Facebook token, the click leaves sharing off.
        toggle.performClick();
        assertFalse(ScheduleSharing.isSharingEnabled());

        // A token for user "42" is enough for the next click to turn sharing on.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "42"));
        toggle.performClick();
        assertTrue(ScheduleSharing.isSharingEnabled());
        assertTrue(toggle.checked);
        toggle.performClick();
        assertFalse(ScheduleSharing.isSharingEnabled());
    }

    @Test
    public void threeLongPressesOnTheLogoOpenTheDeveloperScreenForStaff() throws Exception {
        FestBackend backend = FestBackend.start(folder.newFile("package.json"));
        // Graph requests go to the test backend, which answers user "42" with the email stored in
        // SocialRoutes.GRAPH.
        GraphRequest.graphUrl = backend.baseUrl() + "/graph";
        SocialRoutes.GRAPH.put("42", "{\"email\":\"sam@company.example\"}");
        LoginManager.account = new Profile("42", "Sam");
        LoginManager.accountToken = "token";
        SettingsActivity activity = open();
        Button facebook = activity.findViewById(R.id.settings_new_facebook_custom_login);
        assertEquals("Facebook", ((TextView) ((ViewGroup) facebook.getParent()).getChildAt(0)).getText().toString());
        facebook.performClick();
        // The email is fetched in the background, so the test polls until it is in the static
        // field.
        MainLooper.waitFor(() -> SettingsFragment.facebookEmail != null);
        // The backend is only needed for the email fetch; the logo presses run without it.
        backend.stop();
        android.view.View logo = activity.findViewById(R.id.settings_new_bridania_logo);
        logo.performLongClick();
        // Two long presses start nothing; the third opens the developer screen.
        logo.performLongClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        logo.performLongClick();
        assertEquals(DeveloperViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With a different email the same three presses must start nothing, so staff access
        // depends on the email.
        SettingsFragment.facebookEmail = "sam@elsewhere.example";
        for (int i = 0; i < 3; i++) {
            logo.performLongClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void autoLoginTypeRunsTheRequestedLoginAndClosesWhenItHolds() {
        ActivityController<SettingsActivity> logout = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), 3)).setup();
        // Type 3 finishes at once when the user is already logged out.
        assertTrue("already logged out", logout.get().isFinishing());

        ActivityController<SettingsActivity> login = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup();
        // Type 1 stays open while no token exists.
        assertFalse(login.get().isFinishing());
        AccessToken.setCurrentAccessToken(new AccessToken("token", "42"));
        // Pausing and resuming makes the activity check the login again; with a token now set it
        // finishes.
        login.pause().resume();
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void twitterLogsInWithTheKitsSessionAndOutAfterAsking() {
        SettingsActivity activity = open();
        Button twitter = activity.findViewById(R.id.settings_new_twitter_login);
        assertEquals("Twitter", ((TextView) ((ViewGroup) twitter.getParent()).getChildAt(0)).getText().toString());
        // The static account is the session the auth client hands back on this click.
        TwitterAuthClient.account = new TwitterSession("fairfan");
        twitter.performClick();
        assertTrue(LoginState.isTwitterLoggedIn());
        assertEquals(activity.getString(R.string.settings_log_out_btn), twitter.getText().toString());

        twitter.performClick();
        // Logging out asks first; the positive button confirms, and idling runs the posted logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(LoginState.isTwitterLoggedIn());
        assertEquals(activity.getString(R.string.settings_log_in_btn), twitter.getText().toString());
    }

    @Test
    public void theStaffMapUnlocksWithTheEmployeeCodeOnly() {
        SettingsActivity activity = open();
        FestToggle toggle = activity.findViewById(R.id.settings_new_parking_map_toggle);
        assertTrue(toggle.isShown());
        EmployeeAuth auth = AppSettings.getMapPreferences();
        toggle.performClick();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("guess");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(auth.isEmployeeMapEnabled());

        toggle.performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("FairStaff");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(auth.isEmployeeMapEnabled());
        assertTrue(toggle.checked);
        // Turning it off needs no code.
        toggle.performClick();
        assertFalse(auth.isEmployeeMapEnabled());
    }

    @Test
    public void scheduleSyncSignsInWithTheNameGivenAndOutAgain() {
        SettingsActivity activity = open();
        Button sync = activity.findViewById(R.id.settings_schedule_syncing_button);
        assertTrue(sync.isShown());
        sync.performClick();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(" sam@fair.example ");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppSettings.getInstance().isScheduleSyncLoggedIn());
        assertEquals(activity.getString(R.string.general_log_out), sync.getText().toString());

        // Signing out needs no prompt and flips the label back at once.
        sync.performClick();
        assertFalse(AppSettings.getInstance().isScheduleSyncLoggedIn());
        assertEquals(activity.getString(R.string.general_log_in), sync.getText().toString());
    }
}
