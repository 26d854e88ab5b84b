/*
 * Stand-in for the Appetize client library's User: the logged-in account saved on this device.
 */
package com.appetizeclientlibrary.android.data;

import android.content.Context;

public class User {

    private static final String PREFS = "appetize_stand_in";

    /** The account id (its email), or null when nobody is logged in. */
    public String a;

    public User(Context context) {
        a = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user", null);
    }

    /** Logs out: forgets the saved user. */
    public static void d(Context context) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("user").apply();
    }
}
