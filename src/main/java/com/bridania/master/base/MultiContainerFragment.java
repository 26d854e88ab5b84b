/*
 * Shows a list of child fragments one at a time in a single container, starting with the first
 * when the view is created. onAttach gives every child the same callback, and a child calling
 * onNextFragment replaces itself with the next child and advances currentIndex. Children must be
 * supplied through newInstance before the fragment is attached.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;

import java.util.List;

public class MultiContainerFragment extends BaseFragment {

	/**
	 * Index in children of the child now shown; it is reset to 0 each time the view is created.
	 */
	int currentIndex;

    private FragmentAdvanceCallback advanceListener;

    List<? extends MultiContainerChildFragment> children;

    public static MultiContainerFragment newInstance(List<? extends MultiContainerChildFragment> children) {
        MultiContainerFragment fragment = new MultiContainerFragment();
        fragment.children = children;
        return fragment;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        // children is iterated here; it is null when the system recreates this fragment, and then
        // there is nothing to wire. All children share one callback instance.
        if (children == null) {
            return;
        }
        for(MultiContainerChildFragment child : children) {
            if (this.advanceListener == null) {
                this.advanceListener = new FragmentAdvanceCallback() {
                    @Override
                    public void onNextFragment() {
                        // With three children and currentIndex 2, nextIndex is 3, which is not
                        // below the size, so the last child stays shown and the index stays at 2.
                        int nextIndex = MultiContainerFragment.this.currentIndex + 1;

                        if (nextIndex < MultiContainerFragment.this.children.size()) {
                            showFragment(MultiContainerFragment.this.children.get(nextIndex));
                            MultiContainerFragment.this.currentIndex = nextIndex;
                        }
                    }
                };
            }

            child.containerCallback = this.advanceListener;
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = inflater.inflate(
                AppResources.LayoutIds.dual_fragment_container, container, false);

		return parent;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Starting over at 0 means a recreated view shows the first child again, not the one last
		// advanced to.
		this.currentIndex = 0;
		
		Fragment fragment = (this.children == null || this.children.size() == 0 || this.currentIndex > this.children.size() ?
                null : this.children.get(this.currentIndex));
		
		this.showFragment(fragment);
	}
	
	/**
	 * Replaces whatever is in the container root with the given fragment; a null fragment does
	 * nothing.
	 */
	final void showFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
			transaction.replace(AppResources.IdRes.dual_fragment_container_root, fragment);
			transaction.commit();
		}	
	}

    /**
     * Returning false keeps the container itself out of screen tracking, for example in
     * PagerActivity.trackPageView.
     */
    @Override
    public final boolean shouldTrackScreen() {
        return false;
    }
	
	/**
	 * Lets a {@link MultiContainerChildFragment} ask its container to show the next child.
	 */
	public interface FragmentAdvanceCallback {
		void onNextFragment();
	}
}
