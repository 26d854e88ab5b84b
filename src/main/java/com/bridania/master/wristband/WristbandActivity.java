/*
 * Runs the three-step registration flow in content_frame: info (step 0), form (step 1) and confirm
 * (step 2). The current step is kept in a field and saved across recreation. Callbacks from the
 * step fragments advance the flow, and back steps back by one or leaves at step 0. onConfirmed
 * starts whichever activity launchForMode chooses, with new-task and clear-top flags.
 */
package com.bridania.master.wristband;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.BaseFragment;

public class WristbandActivity extends BaseActivity implements RegistrationConfirmFragment.ConfirmListener, RegistrationFormFragment.RegistrationListener, RegistrationInfoFragment.InfoListener {
    /**
     * Set by the form's hideKeyboard callback; the cast holds because the form builds a
     * PassThroughWristbandRegistration.
     */
    private PassThroughWristbandRegistration registration;
    private RegistrationInfoFragment infoFragment;
    private RegistrationFormFragment formFragment;
    private RegistrationConfirmFragment confirmFragment;

    /**
     * Saved in onSaveInstanceState; the fragment references and registration are not, so after
     * recreation they start as null.
     */
    private int step =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawersLocked(false);
        setTitle("Wristband Activation");

        // On a fresh start the info fragment is added directly, without an animation, and step
        // stays 0.
        if (savedInstanceState == null) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(AppResources.IdRes.content_frame, RegistrationInfoFragment.newInstance());
            fm.commit();
        } else {
            step = savedInstanceState.getInt("step", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", step);
    }

    @Override
    public final void onContinue() {
        // Info screen continue goes to the form.
        showStep(1, false);
    }

    @Override
    public final void hideKeyboard(WristbandRegistration r) {
        registration = (PassThroughWristbandRegistration) r;
        // Stores the registration before showStep, because step 2 needs it to build the confirm
        // fragment.
        showStep(2, false);
    }

    @Override
    public final void onConfirmed() {
        Intent i = new Intent();
        // launchForMode only sets the target class; the flags are added and the activity is
        // started here.
        WristbandSplashActivity.launchForMode(this, i);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Reuses cached info and form fragments, but creates a new confirm fragment each time so it
     * gets the current registration as arguments. If registration is null, step 2 runs no
     * transaction yet still records step 2. Unknown steps are recorded without any change.
     */
    private void showStep(int step, boolean goingBack){
        BaseFragment newFrag = null;
        switch(step){
            case 0:
                if(infoFragment == null){
                    infoFragment = RegistrationInfoFragment.newInstance();
                }
                newFrag = infoFragment;
                break;
            case 1:
                if(formFragment == null){
                    formFragment = RegistrationFormFragment.newInstance();
                }
                newFrag = formFragment;
                break;
            case 2:
                if(registration == null){
                    break;
                }
                confirmFragment = RegistrationConfirmFragment.newInstance(registration);
                newFrag = confirmFragment;
                break;
            default:
                this.step = step;
                return;
        }

        if(newFrag!=null){
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            // Going back slides in from the left; going forward slides in from the right.
            if(goingBack){
                fm.setCustomAnimations(AppResources.AnimRes.profile_in_left, AppResources.AnimRes.profile_out_right);
            }else{
                fm.setCustomAnimations(AppResources.AnimRes.profile_in_right, AppResources.AnimRes.profile_out_left);
            }
            fm.replace(AppResources.IdRes.content_frame, newFrag);
            fm.commit();
        }

        this.step = step;
    }

    @Override
    public void onBackPressed() {

        // Only step 0 leaves the activity; other values outside 0 to 2 ignore back.
        if(step == 0){
            super.onBackPressed();
        } else if(step == 1){
            showStep(0, true);
        }else if(step==2){
            showStep(1, true);
        }
    }
}
