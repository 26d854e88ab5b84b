package com.bridania.master.settings;

/**
 * The settings object that AppSettings.getInstance() returns; most of the app names the settings
 * by this name. All its members are in AppSettings.
 */
public final class AppSettings3 extends AppSettings {

    AppSettings3() {
    }
}
