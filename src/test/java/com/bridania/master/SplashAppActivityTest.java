/*
 * Checks where the launcher screen sends the user after importing the sample package from a local
 * backend. It goes to onboarding on first start, to the landing screen once onboarding is done,
 * and to the lineup with a slide menu when the launch mode setting says LINEUP. Each test gets a
 * fresh backend, started before it and stopped after it.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bridania.backend.FestBackend;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.settings.AppSettings;
import com.lorrorix.countyfair.OnboardingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashAppActivityTest {

    private FestBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = FestBackend.start(new File("stubs/com/bridania/backend/sample-package.json"));
        // Each test points the app's settings at its own backend before the splash starts.
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the launcher and returns the screen it routes to once the data is imported. */
    private Intent routed() throws Exception {
        SplashAppActivity splash = Robolectric.buildActivity(SplashAppActivity.class).setup().get();
        // Up to 500 rounds of 10 ms, running the main looper each time so the import's results are
        // handled; the loop ends early once the splash finishes.
        for (int i = 0; i < 500 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The test fails here, rather than at the intent, when the splash never finished within
        // those rounds.
        assertTrue(splash.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartOpensOnboarding() throws Exception {
        assertEquals(OnboardingActivity.class.getName(), routed().getComponent().getClassName());
    }

    @Test
    public void afterOnboardingHomeModeOpensTheLanding() throws Exception {
        AppSettings.getInstance().setOnboardingComplete(true);
        assertEquals(LandingActivity.class.getName(), routed().getComponent().getClassName());
    }

    @Test
    public void lineupModeOpensTheLineupWithTheSlideMenu() throws Exception {
        AppSettings.getInstance().setOnboardingComplete(true);
        AppSettings.getPreferences().putString("AP_LAUNCH_MODE", "LINEUP");
        Intent lineup = routed();
        assertEquals(LineupTabActivity.class.getName(), lineup.getComponent().getClassName());
        // The lineup must ask for the slide menu through its show_slide_menu extra, which reads as
        // false when absent.
        assertTrue(lineup.getBooleanExtra("show_slide_menu", false));
    }
}
