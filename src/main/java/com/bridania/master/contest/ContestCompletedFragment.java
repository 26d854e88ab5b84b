/*
 * Shows the screen that follows registration. Its continue button, visible only in onboarding
 * mode, reports to the parent fragment through CompletedCallback, which onViewCreated binds by
 * passing getParentFragment to onAttachFragment.
 */
package com.bridania.master.contest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.view.FestButton;

public class ContestCompletedFragment extends BaseFragment
{

	private CompletedCallback callback;

	public interface CompletedCallback
	{
		void onContinue();
	}


	/**
	 * Used to bind the callback rather than for child attachment: it is called by hand with the
	 * parent fragment, and a fragment not implementing CompletedCallback fails with a
	 * ClassCastException that names it.
	 */
	@Override
	public void onAttachFragment(Fragment childFragment) {
		try {
			callback = (CompletedCallback) childFragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(childFragment.toString() + " must implement Callback");
		}

	}

	public static ContestCompletedFragment newInstance()
	{
		return new ContestCompletedFragment();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(AppResources.LayoutIds.contest_completed, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onAttachFragment(getParentFragment());

		FestButton continueBtn = ((FestButton) getView().findViewById(AppResources.IdRes.registration_completed_continue_btn));
		// launchMode comes from BaseFragment; any mode other than ONBOARDING hides the button,
		// though its listener is still set.
		boolean isFromOnBoarding = launchMode == LaunchMode.ONBOARDING;

        if(isFromOnBoarding){
            continueBtn.setVisibility(View.VISIBLE);
        }else{
            continueBtn.setVisibility(View.GONE);
        }

        continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onContinue();
			}
		});
	}

	@Override
	public void onClick(View view) {
	}
}
