package com.bridania.master.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.base.BaseActivity;

/**
 * Hosts {@link SettingsFragment}. The intent's extras become the fragment's arguments, so an
 * AUTO_LOGIN_TYPE extra (1 Facebook login, 2 Twitter login, 3 Facebook logout) starts that action
 * and closes the screen once it is done.
 */
public class SettingsActivity extends BaseActivity implements SettingsFragment.SettingsListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    public static Intent createIntent(Context context, int autoLoginType) {
        return createIntent(context).putExtra("AUTO_LOGIN_TYPE", autoLoginType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            Bundle arguments = new Bundle();
            if (getIntent().getExtras() != null) {
                arguments.putAll(getIntent().getExtras());
            }
            fragment.setArguments(arguments);
            // The Twitter sign-in button finds its TwitterFragment by this tag.
            getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.content_frame, fragment)
                    .add(new TwitterFragment(), "twitter_fragment").commit();
        }
    }

    /**
     * The festival data and the user's data are gone, so the app starts over from its splash screen.
     */
    @Override
    public void onUserDataReset() {
        startActivity(SplashAppActivity.createIntent(this, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public void onEmergencyContact() {
        onClickFaq(null);
    }
}
