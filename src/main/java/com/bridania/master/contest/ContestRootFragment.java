/*
 * Hosts the contest screens as child fragments in root_frame and passes their callbacks on to the
 * activity. onCreateView picks the sign-up screen or the completed screen from the is_registered
 * preference; a successful sign-up sets that flag and swaps in the completed screen. Skipping
 * sign-up and continuing from the completed screen both end in RootCallback.onSkipped on the host.
 */
package com.bridania.master.contest;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ClassLoaderUtils;

public class ContestRootFragment extends BaseFragment
	implements
		ContestCompletedFragment.CompletedCallback,
		ContestSignUpFragment.SignUpCallback
{
	private RootCallback callback;

	public interface RootCallback
	{
		void onSkipped();
	}

	public static ContestRootFragment newInstance()
	{
		return new ContestRootFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Bound on attach, so it is set before the children made in onCreateView can call
		// onSkipped or onContinue.
		callback = getCallback(RootCallback.class);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.LayoutIds.contest_root_layout, container, false);

		boolean isRegistered = ContestPreferences.Store.getInstance().sharedPreferences.getBoolean("is_registered", false);
		
		if(!isRegistered) //show the sign up screen
		{
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// The sign-up screen's class is named by a string resource and loaded by name, so
			// which class appears is set through resources; it reports back through
			// SignUpCallback, which this fragment implements.
			Fragment fragment = Fragment.instantiate(getActivity(), ClassLoaderUtils.loadClassByName(AppContext.appContext, AppContext.appContext.getString(AppResources.StringRes.launch_contest_signup_fragment)).getName());
			transaction.replace(AppResources.IdRes.root_frame, fragment);
			transaction.commit();
		}
		else //if user is already registered, show the completed screen
		{
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// Unlike onSignedUp, this replace adds nothing to the back stack.
			transaction.replace(AppResources.IdRes.root_frame, new ContestCompletedFragment());
			transaction.commit();
		}

		return view;
	}
	@Override public void onResume() {
		super.onResume();

		Analytics.trackScreen(getActivity(), getResources().getString(AppResources.StringRes.analytics_screen_native_registration));
	}

	@Override
	public final void onSignedUp() {
		Analytics.trackEventWithLabel(
				getActivity(),
				getResources().getString(AppResources.StringRes.analytics_category_native_registration),
				getResources().getString(AppResources.StringRes.analytics_action_native_registration),
				getResources().getString(AppResources.StringRes.analytics_label_native_registration));

		// record we're registered for next time
		ContestPreferences.Store.getInstance().sharedPreferences.edit().putBoolean("is_registered", true).commit();

		// Added to the back stack, so pressing back after signing up shows the sign-up screen
		// again, while is_registered stays true.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(AppResources.IdRes.root_frame, ContestCompletedFragment.newInstance());
		transaction.addToBackStack((String) null);
		transaction.commit();
	}

	@Override
	public final void onSkipped() {
		callback.onSkipped();
	}

	/**
	 * Continuing from the completed screen is reported to the host the same way as skipping.
	 */
	@Override
	public final void onContinue() {
		callback.onSkipped();
	}


}
