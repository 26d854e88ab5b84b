package com.bridania.master.profile;

import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * Shows the profile fragment that the subclass creates in the content frame.
 */
public abstract class ProfileActivity extends BaseActivity {

    public abstract ProfileFragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.content_frame, createFragment()).commit();
        }
    }
}
