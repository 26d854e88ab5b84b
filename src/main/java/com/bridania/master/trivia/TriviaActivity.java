/*
 * Runs the screen that hosts a trivia round and decides what leaving it means. On creation it sets
 * the title, locks the drawers only for the slide-in transition, builds a quit-confirmation dialog
 * and puts into the content frame a fragment whose class name is read from a string resource. The
 * toolbar home button and the system back button both go through one handler. That handler looks
 * up the hosted fragment's view flipper: on the question page it shows the quit dialog, and on any
 * other page it finishes. In the quit dialog, Yes dismisses it and finishes the activity, while No
 * only dismisses it.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.AppResources.StringRes;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings.TransitionType;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ClassLoaderUtils;
import com.bridania.master.util.DialogUtils;

public class TriviaActivity extends BaseActivity {

    private Button quitYesButton;
    private Button quitNoButton;
    /**
     * Built at the end of the dialog setup in onCreate; the two button listeners read this field
     * only when clicked, after it has been assigned.
     */
    Dialog quitDialog;

    private LinearLayout quitDialogView;

    public static Intent createIntent(final Context context) {
        return new Intent(context, TriviaActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(StringRes.quiz_title);
        // Only the slide-in transition locks the drawers; every other transition type leaves them
        // usable.
        if (AppSettings.getInstance().getTransitionType() == TransitionType.SLIDEIN) {
            setDrawersLocked(true);
        } else {
            setDrawersLocked(false);
        }

        quitDialogView = (LinearLayout) LayoutInflater.from(this).inflate(LayoutIds.trivia_quit_dialog, null);
        quitNoButton = (Button) quitDialogView.findViewById(IdRes.trivia_quit_no_btn);
        quitNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                quitDialog.dismiss();
            }
        });
        quitYesButton = (Button) quitDialogView.findViewById(IdRes.trivia_quit_yes_btn);
        quitYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitDialog.dismiss();
                finish();
            }
        });
        // The current field is passed in, which is null on a first create, so the returned dialog
        // wraps the freshly inflated view with both listeners attached.
        quitDialog = DialogUtils.replaceDialog(quitDialogView, quitDialog, this);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment class is loaded by the name held in the launch_trivia_fragment string, so
        // the hosted fragment can be changed through resources without editing this activity.
        Fragment triviaFragment = Fragment.instantiate(this, ClassLoaderUtils.loadClassByName(AppContext.appContext, AppContext.appContext.getString(StringRes.launch_trivia_fragment)).getName());
        fragmentTransaction.replace(IdRes.content_frame, triviaFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackNavigation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    // Asks for confirmation while a question is shown, otherwise leaves
    private void handleBackNavigation() {
        // The flipper belongs to the fragment's layout, so it is found only once that fragment's
        // view has been attached.
        ViewFlipper flipper = (ViewFlipper) findViewById(IdRes.trivia_view_flip);

        // With no flipper yet, neither branch runs, and back or home does nothing.
        if (flipper != null) {

            // Only the question page asks before leaving; the intro and results pages finish at
            // once.
            if (flipper.getCurrentView().getId() == IdRes.trivia_question_id) {
                quitDialog.show();
            } else {
                finish();
            }
        }
    }

}
