/*
 * Login helper fragment with no view (onCreateView returns null) wrapping a TwitterAuthClient.
 * login starts authorization from the host activity and reports the outcome through
 * TwitterLoginCallback. The authorization result reaches the client only through this fragment's
 * onActivityResult, so that forwarding must stay in place. authClient is created in onCreate, so
 * login may only be called after the fragment has been created.
 */
package com.bridania.master.social.news.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.LoginState;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterFragment extends Fragment {

    private final static String TAG = TwitterFragment.class.getSimpleName();

    /**
     * Kept for the fragment's lifetime, because the same client must receive the activity result
     * of the authorization it started.
     */
    private TwitterAuthClient authClient;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        authClient = new TwitterAuthClient();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return null;
    }

    public final void login(final TwitterLoginCallback callback) {

        authClient.authorize(getActivity(), new Callback<TwitterSession>() {

            @Override
            public void success(Result<TwitterSession> result) {

                try {
                    callback.onSuccess();
                }
                catch (Exception e) {
                    Log.e(TAG, "Twitter login successful but failed to post data to user endpoint.", e);

                    callback.onSuccess();
                }
            }

            @Override
            public void failure(TwitterException exception) {

                // The failure is printed and logged before the caller is told, so the cause stays
                // visible even if onFailure does nothing.
                exception.printStackTrace();

                Log.e(TAG, "Twitter login failed.", exception);

                callback.onFailure();
            }

        });
    }

    public static void postUserData() {
        AppSettings.getInstance();LoginState.logOutTwitter();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the auth client finish the authorization flow from the returned intent.
        authClient.onActivityResult(requestCode, resultCode, data);
    }

    public interface TwitterLoginCallback {

        void onSuccess();

        void onFailure();
    }
}
