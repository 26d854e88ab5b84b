/*
 * Stand-in for the Appetize client library's entry point (ordering-account sign-in service),
 * under the obfuscated names the app calls: init, login and sign-up. Accounts live in the app's
 * own preferences on this device; no service is contacted. Results are delivered on the main thread.
 */
package com.appetizeclientlibrary.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appetizeclientlibrary.android.data.User;
import com.appetizeclientlibrary.android.rest.APIHelper;

public final class b_2 {

    static final String PREFS = "appetize_stand_in";

    private b_2() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Initialises the client with the venue's API key. */
    public static void a(Context context, String apiKey) {
        prefs(context).edit().putString("api_key", apiKey).apply();
    }

    /** Logs in; succeeds only for an account signed up before with the same password. */
    public static void a(String venueId, final String email, String password, final Context context, final d_2.a_2 callback) {
        final boolean ok = password != null && password.equals(prefs(context).getString("account:" + email, null));
        if (ok) {
            prefs(context).edit().putString("user", email).apply();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.a(new User(context));
                } else {
                    callback.onFailure(new APIHelper.APIError());
                }
            }
        });
    }

    /** Signs up and logs the new account in; fails when the email already has an account. */
    public static void b(String email, String password, String fullName, Context context, final e_2.a_2 callback) {
        SharedPreferences prefs = prefs(context);
        final boolean ok = !prefs.contains("account:" + email);
        if (ok) {
            prefs.edit().putString("account:" + email, password).putString("name:" + email, fullName).putString("user", email).apply();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSignUpSuccess();
                } else {
                    callback.onSignUpFailure(new APIHelper.APIError());
                }
            }
        });
    }
}
