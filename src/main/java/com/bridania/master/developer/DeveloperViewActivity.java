/*
 * Builds a single TextView in code, with no layout file. It lists the package, version, app ID,
 * device model, Android version and the stored device ID.
 */
package com.bridania.master.developer;

import android.os.Bundle;
import android.widget.TextView;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppInfo;

/**
 * The hidden developer screen (three long presses on the settings logo): what a bug report needs
 * about this install.
 */
public class DeveloperViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Developer");
        AppInfo appInfo = AppInfo.collect();
        TextView text = new TextView(this);
        // The values are read once in onCreate, so the text reflects the state when the screen
        // opened.
        text.setText("App: " + appInfo.packageName + " " + appInfo.versionName
                + "\nApp ID: " + appInfo.appId
                + "\nDevice: " + appInfo.deviceModel + ", Android " + appInfo.osVersion
                + "\nDevice ID: " + AppSettings.getInstance().getDeviceId());
        setContentView(text);
    }
}
