/*
 * Takes a SoundCloud username from the intent, shows it as the title, and on a fresh start adds a
 * SoundcloudRootFragment for that user to the content frame. createIntent builds the matching
 * intent.
 */
package com.bridania.master.soundcloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * Plays a SoundCloud user's tracks: the festival's radio account, or an artist's.
 */
public class SoundcloudActivity extends BaseActivity {

    public static final String EXTRA_USERNAME = "soundcloud_username";

    public enum SoundcloudMode {
        RADIO, ARTIST
    }

    /**
     * Told of the tracks RadioPlayer plays on behalf of this screen.
     */
    public interface SoundcloudListener {
    }

    /**
     * Stores the username under EXTRA_USERNAME, the key onCreate reads.
     */
    public static Intent createIntent(Context context, String username) {
        Intent intent = new Intent(context, SoundcloudActivity.class);
        intent.putExtra(EXTRA_USERNAME, username);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String username = getIntent().getStringExtra(EXTRA_USERNAME);
        setTitle(username);
        // Skipped after recreation, because the fragment manager restores the fragment already
        // added.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(AppResources.IdRes.content_frame, SoundcloudRootFragment.newInstance(username));
            transaction.commit();
        }
    }
}
