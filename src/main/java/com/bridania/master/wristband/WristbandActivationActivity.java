/*
 * Opens a screen titled for wristband activation that holds a single activation fragment inside a
 * MultiContainerFragment. The activity attaches that container to its content frame once.
 */
package com.bridania.master.wristband;

import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.MultiContainerFragment;

import java.util.Collections;

/**
 * Hosts the wristband activation on its own (its STANDALONE mode), as the only child of a
 * MultiContainerFragment, which gives it the containerCallback a successful activation calls.
 */
public class WristbandActivationActivity extends BaseActivity implements WristbandActivationFragment.ActivationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Activate Wristband");
        // Only on first creation: after recreation the fragment manager restores the container
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.content_frame,
                    MultiContainerFragment.newInstance(Collections.singletonList(new WristbandActivationFragment()))).commit();
        }
    }
}
