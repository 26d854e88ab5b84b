/*
 * Hosts the push topic picker on its own screen and closes when the fragment reports Next, by
 * which point the fragment has already stored the choice.
 */
package com.bridania.master.push;

import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * The push topic choice on its own, as Settings opens it (launch_push_tag_selection_activity):
 * Next stores the picked topics and returns to Settings.
 */
public class PushTagSelectionActivity extends BaseActivity implements PushTagSelectionFragment.Listener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the fragment, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.IdRes.content_frame, PushTagSelectionFragment.newInstance()).commit();
        }
    }

    @Override
    public void onLisnrNext() {
        finish();
    }
}
