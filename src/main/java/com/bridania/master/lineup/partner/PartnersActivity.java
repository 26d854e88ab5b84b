/*
 * Hosts the partner list by setting the screen title and, on a fresh start only, adding a
 * PartnersFragment to the content frame.
 */
package com.bridania.master.lineup.partner;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class PartnersActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(this.getString(AppResources.StringRes.partners_title));

        // A restored state already holds the fragment, so adding it again would put a second copy
        // on screen.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(AppResources.IdRes.content_frame, PartnersFragment.newInstance());
            ft.commit();
        }
    }
}
