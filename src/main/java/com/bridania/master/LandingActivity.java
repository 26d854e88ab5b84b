/*
 * Home screen activity; all it does is inflate the landing layout over the setup BaseActivity does
 * in super.onCreate.
 */
package com.bridania.master;

import android.os.Bundle;

import com.bridania.master.base.BaseActivity;

/**
 * The home screen: the main menu, the same entries as the drawer's.
 */
public class LandingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.landing_activity);
    }
}
