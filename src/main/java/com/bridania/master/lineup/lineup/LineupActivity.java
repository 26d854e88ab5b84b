/*
 * Hosts a single LineupFragment in the content frame under the lineup title.
 */
package com.bridania.master.lineup.lineup;

import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * The artist lineup on its own, without the lineup tabs.
 */
public class LineupActivity extends BaseActivity implements LineupFragment.LineupComponent {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppResources.StringRes.lineup_title);
        // On recreation the fragment manager restores the fragment it already holds. Adding it
        // again would stack a second lineup.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.content_frame, new LineupFragment()).commit();
        }
    }
}
