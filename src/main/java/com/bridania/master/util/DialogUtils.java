/*
 * Swaps an old dialog for a new one with no title that cannot be cancelled; the caller must still
 * show it.
 */
package com.bridania.master.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.bridania.master.R;

public final class DialogUtils {

    public static Dialog replaceDialog(View dialogView, Dialog oldDialog, Context context){
        if (oldDialog != null){
            oldDialog.dismiss();
        }
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Backgroundless);
        // The platform requires the no-title feature to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);

        return dialog;
    }

}
