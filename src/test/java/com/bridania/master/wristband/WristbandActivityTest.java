/*
 * Robolectric tests, in paused looper mode, for wristband registration and activation against one
 * FestBackend server shared by the whole class. The static collections in WristbandRoutes decide
 * how the server answers: wristbands holds the ids it accepts, registered the ids already
 * registered, and activated the ids it has activated. Tests seed them, drive the screens by typing
 * and clicking, and use MainLooper.waitFor to poll until the backend state or a dialog changes,
 * since the requests run off the main thread. That route state is never cleared between tests, so
 * each test uses its own wristband id.
 */
package com.bridania.master.wristband;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.backend.FestBackend;
import com.bridania.backend.WristbandRoutes;
import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WristbandActivityTest {

    /** One server for the class: WristbandRequests fixes its addresses when it is first loaded. */
    private static FestBackend backend;

    @BeforeClass
    public static void start() throws Exception {
        // The server is given an empty temporary file as its package file.
        backend = FestBackend.start(File.createTempFile("package", ".json"));
    }

    @AfterClass
    public static void stop() {
        // Stops the shared server once every test in the class has run.
        backend.stop();
    }

    @Before
    public void pointAtBackend() {
        // Runs before each test so the screens and WristbandRequests send to this server's base
        // URL through the GP_BASE_URL preference.
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
    }

    /**
     * Replaces the text of the EditText with this id.
     */
    private static void type(WristbandActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }


    /** Goes on from the info step and fills the registration form. */
    private static void fillTheForm(WristbandActivity activity, String email, String firstName, String lastName, String phone, String wristbandId) {
        // In paused mode the click only queues the switch to the form; idling the main looper runs
        // it so the form's inputs exist before anything is typed.
        activity.findViewById(AppResources.IdRes.wristband_registration_info_continue_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, AppResources.IdRes.wristband_registration_form_email_input, email);
        // Both email fields get the same address.
        type(activity, AppResources.IdRes.wristband_registration_form_confirm_email_input, email);
        type(activity, AppResources.IdRes.wristband_registration_form_fname_input, firstName);
        type(activity, AppResources.IdRes.wristband_registration_form_lname_input, lastName);
        type(activity, AppResources.IdRes.wristband_registration_form_phone_input, phone);
        type(activity, AppResources.IdRes.wristband_registration_form_wristband_id_input, wristbandId);
    }

    @Test
    public void registersTheWristbandThroughInfoFormAndConfirm() throws Exception {
        // Adding 7001 to the known wristbands makes the server accept its registration.
        WristbandRoutes.wristbands.add("7001");

        WristbandActivity activity = Robolectric.buildActivity(WristbandActivity.class).setup().get();
        fillTheForm(activity, "ann@fair.example", "Ann", "Lee", "5550100", "7001");
        activity.findViewById(AppResources.IdRes.wristband_registration_form_continue_btn).performClick();
        // The request completes on a background thread, so this polls until the server has stored
        // it, then idles the looper so the result reaches the UI and the confirm step is filled
        // in.
        waitFor(() -> WristbandRoutes.registered.containsKey("7001"));
        shadowOf(Looper.getMainLooper()).idle();

        // The server keeps the form's last name under the key "Lastname".
        assertEquals("Lee", WristbandRoutes.registered.get("7001").getString("Lastname"));
        TextView name = activity.findViewById(AppResources.IdRes.wristband_registration_confirm_name_txt);
        // The confirm step shows first and last name joined by one space.
        assertEquals("Ann Lee", name.getText().toString());
        TextView rfid = activity.findViewById(AppResources.IdRes.wristband_registration_confirm_rfid_txt);
        assertEquals("7001", rfid.getText().toString());
    }

    @Test
    public void anUnknownWristbandOnTheFormLeavesTheConfirmStepShowing() throws Exception {
        WristbandActivity activity = Robolectric.buildActivity(WristbandActivity.class).setup().get();
        // 7998 is never added to WristbandRoutes.wristbands, so the server does not know it.
        fillTheForm(activity, "di@fair.example", "Di", "Ro", "5550101", "7998");
        List<Runnable> request = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the request is held back while the main
        // looper runs a second on its own.
        ShadowPausedAsyncTask.overrideExecutor(request::add); // the answer comes once the form is gone
        activity.findViewById(AppResources.IdRes.wristband_registration_form_continue_btn).performClick();
        // The newest dialog right after the click is the progress dialog shown while the request
        // is pending.
        Dialog progress = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Running the held tasks sends the request only now, after the screen has moved on.
        request.forEach(Runnable::run);
        // Once the progress dialog is gone the answer has been handled, and the confirm step must
        // still show the typed id.
        waitFor(() -> !progress.isShowing());
        TextView rfid = activity.findViewById(AppResources.IdRes.wristband_registration_confirm_rfid_txt);
        assertEquals("7998", rfid.getText().toString());
    }

    @Test
    public void anUnknownWristbandIsRefused() throws Exception {
        final String[] failure = new String[1];
        // Calls WristbandRequests.register directly, with no screen, passing null as the second
        // argument; the callback writes into a one-element array because the anonymous class
        // cannot assign a local variable.
        WristbandRequests.register(new PassThroughWristbandRegistration("9999", "Bo", "Li", "bo@fair.example", "1"), null,
                new WristbandRequests.RegistrationCallback() {
                    @Override
                    public void onRegistered(WristbandRegistration registration) {
                        failure[0] = "registered";
                    }

                    @Override
                    public void onFailure(WristbandRequests.FailureReason reason, String message) {
                        failure[0] = message;
                    }
                });
        // Polls until either callback has written, so a success also ends the wait, with
        // "registered".
        waitFor(() -> failure[0] != null);
        // The failure message passed to the callback is the server's text for an id it does not
        // know.
        assertEquals("Unknown wristband", failure[0]);
        assertTrue(!WristbandRoutes.registered.containsKey("9999"));
    }

    @Test
    public void activationAnswersWithTheBackendsMessage() throws Exception {
        WristbandActivationActivity activity = Robolectric.buildActivity(WristbandActivationActivity.class).setup().get();
        // Idling runs the queued startup work so the id field, check box and button are in place.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(AppResources.IdRes.wristband_activation_id_edit)).setText("7002");
        ((CheckBox) activity.findViewById(AppResources.IdRes.wristband_activation_video_check)).setChecked(true);
        activity.findViewById(AppResources.IdRes.wristband_activation_continue_button).performClick();
        // 7002 is not yet in registered, so the server refuses the activation.
        waitFor(() -> "Unknown error occurred".equals(shownMessage())); // the refusal's failure path
        // A refused activation leaves no WP_PREF_008 preference saved.
        assertTrue(!AppSettings.getPreferences().contains("WP_PREF_008"));
        // Marking 7002 as registered on the server makes the second click succeed.
        WristbandRoutes.registered.put("7002", new org.json.JSONObject());
        activity.findViewById(AppResources.IdRes.wristband_activation_continue_button).performClick();
        waitFor(() -> "Wristband 7002 activated".equals(shownMessage()));
        assertTrue(WristbandRoutes.activated.contains("7002"));
        // A successful activation saves WP_PREF_008.
        assertTrue(AppSettings.getPreferences().contains("WP_PREF_008"));
        // Closes the success dialog through its neutral button and idles so the click is handled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activationWorksAfterTheScreenIsRecreated() throws Exception {
        WristbandRoutes.registered.put("7003", new org.json.JSONObject());
        // recreate() destroys the activity and builds a new one, so these clicks reach the
        // recreated instance's button.
        WristbandActivationActivity activity = Robolectric.buildActivity(WristbandActivationActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(AppResources.IdRes.wristband_activation_id_edit)).setText("7003");
        ((CheckBox) activity.findViewById(AppResources.IdRes.wristband_activation_video_check)).setChecked(true);
        activity.findViewById(AppResources.IdRes.wristband_activation_continue_button).performClick();
        waitFor(() -> "Wristband 7003 activated".equals(shownMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WristbandRoutes.activated.contains("7003"));
    }

    /**
     * Gives the message of the newest alert dialog only while it is showing and null otherwise, so
     * the waitFor loops keep polling until the expected text is on screen.
     */
    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
