/*
 * Intro screen of the registration flow with continue and skip buttons. Continue calls
 * InfoListener.onContinue, which WristbandActivity turns into the form step; skip has no effect.
 */
package com.bridania.master.wristband;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;

/**
 * Wires its two buttons through setClickListeners and handles them in onClick.
 */
public class RegistrationInfoFragment extends BaseFragment implements View.OnClickListener {
    public static RegistrationInfoFragment newInstance(){
        return new RegistrationInfoFragment();
    }
    private InfoListener listener;

    public interface InfoListener {
        void onContinue();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used only by the continue button.
        listener = getCallback(InfoListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.wristband_registration_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both buttons are registered so that their clicks reach onClick.
        setClickListeners(new int[]{
                AppResources.IdRes.wristband_registration_info_continue_btn,
                AppResources.IdRes.wristband_registration_info_skip_btn
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == AppResources.IdRes.wristband_registration_info_continue_btn){
            // The host decides what comes next; this fragment does not switch screens itself.
            listener.onContinue();
        }else if(id == AppResources.IdRes.wristband_registration_info_skip_btn){
            // Skip does nothing
        }else{
            // Ids not handled here go to the base class.
            super.onClick(v);
        }
    }
}
