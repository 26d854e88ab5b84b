/*
 * Base for profile screens: onCreate puts the subclass's fragment into content_frame.
 */
package com.bridania.master.profile;

import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * A screen showing one profile: the subclass makes the ProfileFragment, which fills content_frame.
 */
public abstract class ProfileActivity extends BaseActivity {

    public abstract ProfileFragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager brings the old fragment back, so createFragment
        // runs only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.content_frame, createFragment()).commit();
        }
    }
}
