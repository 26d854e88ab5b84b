package com.bridania.master.appetize.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.bridania.master.AppResources;

/***
 * Base fragment for the Appetize module.
 */
public class BaseAppetizeFragment extends Fragment {

    public static final String TAG = BaseAppetizeFragment.class.getSimpleName();

    /***
     * Shows an alert dialog with the given message.
     *
     * @param message id for the string to be used
     */
    public final void showAlertDialog(int message) {
        // Builds and shows the dialog immediately; getActivity() supplies the context. Nothing is
        // shown once the fragment is detached, e.g. a login answered after the user left.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(message);
        // The OK button only dismisses the dialog; no other action follows the press.
        alert.setPositiveButton(AppResources.string.appetize_general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alert.show();
    }

    /***
     * Casts the activity to the given class.
     *
     * @param returnClass Class: class to cast the activity to
     * @param <T>         type
     * @return the casted activity
     */
    public final <T> T getCallback(Class<T> returnClass) {
        try {
            return returnClass.cast(getActivity());
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    getActivity().getClass().getSimpleName() + " must implement " + returnClass.getName());
        }
    }

}
