/*
 * Wraps the given preferences for the staff map: whether the code still has to be entered, and
 * whether the map is shown. The code itself comes from app settings.
 */
package com.bridania.master.preferences;

import android.content.SharedPreferences;

import com.bridania.master.R;
import com.bridania.master.settings.AppSettings;

/**
 * The staff map: staff unlock it once with the employee code (setting MP_EMPLOYEE_CODE), then
 * switch it on and off.
 */
public final class EmployeeAuth {

    private final SharedPreferences prefs;

    public EmployeeAuth(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getEmployeeCode() {
        return AppSettings.getInstance().getString(R.string.MP_EMPLOYEE_CODE);
    }

    public boolean isCodeRequired() {
        // True until setCodeRequired(false) is saved.
        return prefs.getBoolean("employee_code_required", true);
    }

    public void setCodeRequired(boolean required) {
        prefs.edit().putBoolean("employee_code_required", required).apply();
    }

    public boolean isEmployeeMapEnabled() {
        return prefs.getBoolean("employee_map", false);
    }

    public void toggleEmployeeMap() {
        // Flips the stored value; apply updates the in-memory preferences at once, so a read right
        // after sees the new state.
        prefs.edit().putBoolean("employee_map", !isEmployeeMapEnabled()).apply();
    }
}
