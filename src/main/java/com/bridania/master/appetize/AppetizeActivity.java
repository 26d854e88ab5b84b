/*
 * Single activity that swaps the ordering account fragments in one content frame, acting as the
 * callback target for each of them and picking the next screen from each event.
 */
package com.bridania.master.appetize;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.appetizeclientlibrary.android.data.User;
import com.bridania.master.AppResources;
import com.bridania.master.appetize.login.AppetizeLoggedInFragment;
import com.bridania.master.appetize.login.AppetizeLoginFragment;
import com.bridania.master.appetize.signup.AppetizeCardDetailFragment;
import com.bridania.master.appetize.signup.AppetizeSignupFragment;
import com.bridania.master.base.BaseActivity;

/**
 * Hosts the ordering account screens: login, sign-up followed by the card details, and the
 * logged-in screen with its logout. A new account is logged in at once.
 */
public class AppetizeActivity extends BaseActivity implements AppetizeLoginFragment.LoginCallback,
        AppetizeSignupFragment.SignupCallback, AppetizeCardDetailFragment.CardDetailCallback,
        AppetizeLoggedInFragment.LoggedInCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppResources.string.appetize_title);
        // After a recreation the fragment manager restores the shown fragment itself, so only a
        // fresh start picks one: the login screen when a new User's a is null, otherwise the
        // logged-in screen.
        if (savedInstanceState == null) {
            show(new User(this).a == null ? AppetizeLoginFragment.newInstance() : AppetizeLoggedInFragment.newInstance());
        }
    }

    private void show(Fragment fragment) {
        // replace with no back stack entry: each step takes the place of the last, so Back leaves
        // the activity rather than stepping back through the flow.
        getSupportFragmentManager().beginTransaction().replace(AppResources.IdRes.content_frame, fragment).commit();
    }

    @Override
    public void onSupportRequested() {
        // ACTION_SENDTO with a mailto URI offers only email apps, addressed to the support address
        // from resources.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(AppResources.string.appetize_support_email))));
    }

    @Override
    public void onSignupRequested() {
        show(AppetizeSignupFragment.newInstance());
    }

    @Override
    public void onLoginDone() {
        show(AppetizeLoggedInFragment.newInstance());
    }

    @Override
    public void onLoginRequested() {
        show(AppetizeLoginFragment.newInstance());
    }

    @Override
    public void onSignupDone() {
        // Sign-up always goes on to the card details before the logged-in screen.
        show(AppetizeCardDetailFragment.newInstance());
    }

    @Override
    public void onCardSaved() {
        show(AppetizeLoggedInFragment.newInstance());
    }

    @Override
    public void onLogout() {
        show(AppetizeLoginFragment.newInstance());
    }
}
