/*
 * Shows the bingo board in content_frame and answers the fragment's two requests: the rules
 * request opens a dialog, and a reset swaps in a new fragment instance.
 */
package com.bridania.master.photobingo;

import android.app.AlertDialog;
import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * Hosts the photo bingo card. The rules link shows the official rules; a new board replaces the
 * fragment, which then deals fresh cards.
 */
public class PhotoBingoActivity extends BaseActivity implements PhotoBingoFragment.BingoListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppResources.StringRes.photo_bingo_title);
        // On recreation the fragment manager restores the existing board, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            onBoardReset();
        }
    }

    @Override
    public void onRulesRequested() {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(AppResources.StringRes.photo_bingo_rules_title)
                .setMessage(AppResources.StringRes.photo_bingo_rules)
                .setPositiveButton(AppResources.StringRes.general_ok, null)
                .show();
    }

    @Override
    public void onBoardReset() {
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources.IdRes.content_frame, PhotoBingoFragment.newInstance())
                .commit();
    }
}
