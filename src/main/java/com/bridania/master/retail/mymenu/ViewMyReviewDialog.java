/*
 * Reads the user's saved review for one id from POISaves or MapPinSaves and shows it in a simple
 * OK dialog.
 */
package com.bridania.master.retail.mymenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;

/**
 * Shows the review the user wrote of a point of interest or a menu item, as kept in its saves
 * table (KeyAdd1 rating, KeyAdd2 title, KeyAdd3 text).
 */
public class ViewMyReviewDialog extends DialogFragment {

    public static ViewMyReviewDialog newInstance(long id, Model.ModelType type) {
        ViewMyReviewDialog dialog = new ViewMyReviewDialog();
        Bundle args = new Bundle();
        args.putLong("id", id);
        // Any type other than POI reads MapPinSaves.
        args.putString("table", type == Model.ModelType.POI ? "POISaves" : "MapPinSaves");
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Cursor c = DatabaseManager.getUserDatabase().query(getArguments().getString("table"), new String[] {"KeyAdd1", "KeyAdd2", "KeyAdd3"},
                "MapPinId=?", new String[] {String.valueOf(getArguments().getLong("id"))}, null);
        // With no saved row the dialog has only the OK button, with no title or message.
        if (c.moveToFirst()) {
            StringBuilder stars = new StringBuilder();
            // Draws five stars, one filled star for each point of the stored rating: "3" gives
            // three filled stars followed by two empty ones.
            for (int i = 0; i < 5; i++) {
                stars.append(i < Integer.parseInt(c.getString(0)) ? '\u2605' : '\u2606');
            }
            // The title comes from KeyAdd2, and the message is the star line with the KeyAdd3 text
            // below it.
            builder.setTitle(c.getString(1)).setMessage(stars + "\n" + c.getString(2));
        }
        c.close();
        return builder.setPositiveButton(android.R.string.ok, null).create();
    }
}
