/*
 * Base fragment that records whether its host is an onboarding activity and shares callback lookup
 * and click wiring with the other base fragments through BaseViewHelper.
 */
package com.bridania.master.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bridania.master.onboarding.BaseOnboardingActivity;

/**
 * Base of the app's fragments. It is the click listener of the views named in setClickListeners,
 * finds its host's callback, and is tracked as a screen when a pager shows it.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /** Whether the fragment is shown inside onboarding or on its own. */
    public enum LaunchMode { STANDALONE, ONBOARDING }

    protected LaunchMode launchMode = LaunchMode.STANDALONE;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read again on every attach, so a fragment reused under another host takes that host's
        // mode.
        launchMode = context instanceof BaseOnboardingActivity ? LaunchMode.ONBOARDING : LaunchMode.STANDALONE;
    }

    public final <T> T getCallback(Class<T> type) {
        // The parent fragment is asked first, then the activity; a host implementing neither makes
        // this throw.
        return BaseViewHelper.getCallback(this, type);
    }

    /**
     * Makes this fragment the click listener of the views with these ids in its view.
     */
    public final void setClickListeners(int... ids) {
        // Needs the view: called before onCreateView returns, getView is null and no listener is
        // set.
        BaseViewHelper.setClickListeners(this, getView(), ids);
    }

    public final void setClickListeners(View.OnClickListener listener, View root, int[] ids) {
        BaseViewHelper.setClickListeners(listener, root, ids);
    }

    /**
     * Pages are tracked under the string resource named by their class (see Analytics).
     */
    public boolean shouldTrackScreen() {
        return true;
    }

    /**
     * Shows the title in the host's action bar.
     */
    public void setTitle(CharSequence title) {
        // Only valid while attached, since getActivity is null otherwise.
        getActivity().setTitle(title);
    }

    @Override
    public void onClick(View v) {
    }
}
