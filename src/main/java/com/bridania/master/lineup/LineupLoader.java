/*
 * Shows a dialog asking for a sync user name and reports the result through a callback. A
 * non-empty name is stored in AppSettings with the logged-in flag set, and then the callback gets
 * 0. Every other way out gives 1.
 */
package com.bridania.master.lineup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;

/**
 * Schedule syncing sign-in: asks for the user name and keeps it as the signed-in sync user.
 */
public final class LineupLoader {

    public interface LineupLoaderCallback {
        /**
         * 0 when signed in, 1 when cancelled or left empty.
         */
        void onResult(int code);
    }

    public static void login(Activity activity, final LineupLoaderCallback callback) {
        final EditText userName = new EditText(activity);
        // Text input with the e-mail variation, so the keyboard offers e-mail keys.
        userName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        new AlertDialog.Builder(activity)
                .setTitle(AppResources.StringRes.schedule_sync_login_title)
                .setView(userName)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whitespace is trimmed first, so a name made only of spaces counts as
                        // empty and stores nothing.
                        String user = userName.getText().toString().trim();
                        if (user.isEmpty()) {
                            callback.onResult(1);
                            return;
                        }
                        // Both values are stored before the callback runs, so the callback can
                        // read them.
                        AppSettings.getInstance().setScheduleSyncUser(user);
                        AppSettings.getInstance().setScheduleSyncLoggedIn(true);
                        callback.onResult(0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(1);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onResult(1);
                    }
                })
                .show();
    }
}
