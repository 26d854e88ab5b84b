// Stand-in for the unidentified one-letter app-rating prompt SDK (org.b.a), written from its
// callers: it counts launches (b) and weighted significant events (a), and once the weights reach
// a threshold asks the user once to rate the app in the store.
package org.b.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class a_2 {

    public static final String a = "AppRating";

    private static final int THRESHOLD = 10;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(a, Context.MODE_PRIVATE);
    }

    /** Counts a launch of a screen. */
    public static void b(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    /** Adds the weight of a significant event and asks for a rating when the total is reached. */
    public static void a(final Context context, long weight) {
        SharedPreferences prefs = prefs(context);
        long total = prefs.getLong("weight", 0) + weight;
        prefs.edit().putLong("weight", total).apply();
        if (total >= THRESHOLD && !prefs.getBoolean("asked", false) && context instanceof Activity) {
            prefs.edit().putBoolean("asked", true).apply();
            new AlertDialog.Builder(context).setMessage("Enjoying the app? Please rate it.")
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("Not now", null).show();
        }
    }
}
