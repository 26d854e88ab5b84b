/*
 * Sets the title and menu lock from intent extras, then places NothingHereYetFragment in the
 * content frame.
 */
package com.bridania.master.general;

import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * The screen of a feature with no content yet. Extras: nothing_title (the title) and
 * nothing_disable_menu (keeps the slide menu locked).
 */
public class NothingHereYetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("nothing_title");
        if (title != null) {
            setTitle(title);
        }
        if (getIntent().getBooleanExtra("nothing_disable_menu", false)) {
            // Only a true extra disables the drawers; without the extra, they are left untouched.
            setDrawersEnabled(false);
        }
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.content_frame, new NothingHereYetFragment()).commit();
        }
    }
}
