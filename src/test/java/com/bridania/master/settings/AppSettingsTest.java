/*
 * Checks that AppSettings reads each value from the preference store first and falls back to the
 * resource value when nothing is stored. Stored values are strings under the resource's name and
 * are parsed to the requested type, so "21" becomes 21 and "true" becomes true. Launch mode and
 * the onboarding flag go through the same store. setUp sets the app context before any AppSettings
 * call.
 */
package com.bridania.master.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridania.master.R;
import com.bridania.master.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Before
    public void setUp() {
        // AppSettings reads resources and preferences through AppContext, so it must be set before
        // getInstance is used.
        AppContext.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedValueWinsOverResource() {
        AppSettings settings = AppSettings.getInstance();
        assertEquals("http://127.0.0.1", settings.getBaseUrl());
        assertFalse(settings.getBoolean(R.bool.AP_SPONSORS_ENABLED));
        // An int is read from a string resource, so the resource text is parsed.
        assertEquals(18, settings.getInt(R.string.AP_CONTEST_AGE_REQUIREMENT));

        PreferenceStore store = AppSettings.getPreferences();
        // The key is the resource name, so GP_BASE_URL overrides the base URL that getBaseUrl
        // returns.
        store.putString("GP_BASE_URL", "http://127.0.0.1:4567");
        store.putString("AP_SPONSORS_ENABLED", "true");
        store.putString("AP_CONTEST_AGE_REQUIREMENT", "21");

        assertEquals("http://127.0.0.1:4567", settings.getBaseUrl());
        assertTrue(settings.getBoolean(R.bool.AP_SPONSORS_ENABLED));
        // The same settings instance now sees the stored values, so values are not cached at first
        // read.
        assertEquals(21, settings.getInt(R.string.AP_CONTEST_AGE_REQUIREMENT));
    }

    @Test
    public void launchModeIsHomeUntilAnotherIsStored() {
        // With no stored value, the mode defaults to HOME.
        assertEquals(AppSettings.LaunchMode.HOME, AppSettings.getInstance().getLaunchMode());
        // The stored string is matched to the enum constant by name.
        AppSettings.getPreferences().putString("AP_LAUNCH_MODE", "DISCOVER");
        assertEquals(AppSettings.LaunchMode.DISCOVER, AppSettings.getInstance().getLaunchMode());
    }

    @Test
    public void onboardingFlagIsStored() {
        assertFalse(AppSettings.getInstance().isOnboardingComplete());
        AppSettings.getInstance().setOnboardingComplete(true);
        assertTrue(AppSettings.getInstance().isOnboardingComplete());
        // The flag is written under the key "onboarding_complete".
        assertTrue(AppSettings.getPreferences().contains("onboarding_complete"));
    }
}
