package com.bridania.master.contest;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ContestActivityTest {

    private FestBackend backend;

    @After
    public void stop() {
        backend.stop();
    }

    private static ContestActivity signUp(String email) throws Exception {
        ContestActivity activity = Robolectric.buildActivity(ContestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(AppResources.IdRes.registration_first_name)).setText("Ann");
        ((EditText) activity.findViewById(AppResources.IdRes.registration_last_name)).setText("Lee");
        ((EditText) activity.findViewById(AppResources.IdRes.registration_email)).setText(email);
        ((EditText) activity.findViewById(AppResources.IdRes.registration_zip)).setText("50010");
        ((EditText) activity.findViewById(AppResources.IdRes.registration_age)).setText("30");
        ((Spinner) activity.findViewById(AppResources.IdRes.registration_gender)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(AppResources.IdRes.registration_continue_btn).performClick();
        return activity;
    }

    @Test
    public void aSignUpReachesTheBackendAndShowsTheCompletedPage() throws Exception {
        backend = FestBackend.start(File.createTempFile("package", ".json"));
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
        ContestRoutes.entries.clear();
        ContestActivity activity = signUp("ann@fair.example");
        waitFor(() -> activity.findViewById(AppResources.IdRes.registration_completed_continue_btn) != null);
        assertNotNull(activity.findViewById(AppResources.IdRes.registration_completed_continue_btn));
        assertEquals("50010", ContestRoutes.entries.get("ann@fair.example").getString("zip"));
        assertTrue(ContestPreferences.Store.getInstance().sharedPreferences.getBoolean("is_registered", false));
    }

    @Test
    public void aSecondSignUpWithTheSameEmailShowsTheBackendsRefusal() throws Exception {
        backend = FestBackend.start(File.createTempFile("package", ".json"));
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
        ContestRoutes.entries.clear();
        ContestRoutes.entries.put("bo@fair.example", new org.json.JSONObject());
        signUp("bo@fair.example");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
    }
}
