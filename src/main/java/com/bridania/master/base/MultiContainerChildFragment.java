/*
 * Holds the callback MultiContainerFragment assigns so this child can request the next child.
 */
package com.bridania.master.base;

public class MultiContainerChildFragment extends BaseFragment {

    public MultiContainerFragment.FragmentAdvanceCallback containerCallback;
}
