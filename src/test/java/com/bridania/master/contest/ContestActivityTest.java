/*
 * Drives the contest sign-up form against a local FestBackend, with the main looper paused so
 * posted work runs only when a test idles or waits. Each test starts the backend on a temp file,
 * points the GP_BASE_URL preference at it and clears ContestRoutes.entries, then submits the form
 * through signUp. Outcomes are read from the entries the backend recorded, the "is_registered"
 * flag in ContestPreferences, which form buttons exist afterwards, and the latest dialog or toast.
 * Every test assigns backend, which stop shuts down after it.
 */
package com.bridania.master.contest;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.bridania.backend.ContestRoutes;
import com.bridania.backend.FestBackend;
import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ContestActivityTest {

    /**
     * Set by each test and stopped in stop, so no backend outlives its test.
     */
    private FestBackend backend;

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Signs up with age "30", which the first and third tests use to pass the age check.
     */
    private static ContestActivity signUp(String email) throws Exception {
        return signUp(email, "30");
    }

    /**
     * Fills every field with fixed values except email and age, then taps continue and returns at
     * once; callers wait for whatever result they expect.
     */
    private static ContestActivity signUp(String email, String age) throws Exception {
        ContestActivity activity = Robolectric.buildActivity(ContestActivity.class).setup().get();
        // Runs work that setup posted, so the form is in place before its fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(AppResources.IdRes.registration_first_name)).setText("Ann");
        ((EditText) activity.findViewById(AppResources.IdRes.registration_last_name)).setText("Lee");
        ((EditText) activity.findViewById(AppResources.IdRes.registration_email)).setText(email);
        ((EditText) activity.findViewById(AppResources.IdRes.registration_zip)).setText("50010");
        ((EditText) activity.findViewById(AppResources.IdRes.registration_age)).setText(age);
        ((Spinner) activity.findViewById(AppResources.IdRes.registration_gender)).setSelection(1);
        // Lets posted callbacks, such as the spinner's selection, run before the tap reads the
        // form.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(AppResources.IdRes.registration_continue_btn).performClick();
        return activity;
    }

    @Test
    public void aSignUpReachesTheBackendAndShowsTheCompletedPage() throws Exception {
        // The temp file gives the backend its own storage, so no test sees another's data.
        backend = FestBackend.start(File.createTempFile("package", ".json"));
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
        // entries is static and kept across tests, so it is cleared before each sign-up.
        ContestRoutes.entries.clear();
        ContestActivity activity = signUp("ann@fair.example");
        // The submit finishes asynchronously, so waitFor polls until the completed page's button
        // appears.
        waitFor(() -> activity.findViewById(AppResources.IdRes.registration_completed_continue_btn) != null);
        assertNotNull(activity.findViewById(AppResources.IdRes.registration_completed_continue_btn));
        // The backend recorded the zip exactly as typed on the form.
        assertEquals("50010", ContestRoutes.entries.get("ann@fair.example").getString("zip"));
        assertTrue(ContestPreferences.Store.getInstance().sharedPreferences.getBoolean("is_registered", false));
    }

    @Test
    public void anUnderageEntrantStaysOnTheFormUnregistered() throws Exception {
        backend = FestBackend.start(File.createTempFile("package", ".json"));
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
        ContestRoutes.entries.clear();
        ContestActivity activity = signUp("cy@fair.example", "12");
        // No wait is needed here: the test expects the age dialog to exist as soon as the tap
        // returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are too young to enter the contest.", String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted, so the checks below see the state after the
        // dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ContestPreferences.Store.getInstance().sharedPreferences.getBoolean("is_registered", false));
        assertNull(activity.findViewById(AppResources.IdRes.registration_completed_continue_btn));
        assertNotNull(activity.findViewById(AppResources.IdRes.registration_continue_btn));
        // An empty map shows that an underage entry never reached the backend.
        assertTrue(ContestRoutes.entries.isEmpty());
    }

    @Test
    public void aSecondSignUpWithTheSameEmailShowsTheBackendsRefusal() throws Exception {
        backend = FestBackend.start(File.createTempFile("package", ".json"));
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
        ContestRoutes.entries.clear();
        // Seeding the email makes the backend see a duplicate and refuse the sign-up.
        ContestRoutes.entries.put("bo@fair.example", new org.json.JSONObject());
        signUp("bo@fair.example");
        // The refusal arrives asynchronously as a toast, so the test polls for it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
    }
}
