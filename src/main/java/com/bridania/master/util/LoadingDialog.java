/*
 * Builds a progress dialog with an indeterminate spinner, showing the app's "refreshing" label,
 * that the user cannot dismiss.
 */
package com.bridania.master.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.bridania.master.AppResources;

public final class LoadingDialog extends ProgressDialog {

    private String loadingMessage;

    public LoadingDialog(Context context) {
        super(context);
        loadingMessage = context.getString(AppResources.StringRes.pull_to_refresh_refreshing_label);
        setMessage(loadingMessage);
        setIndeterminate(true);
        setCancelable(false);
    }
}
