/*
 * Hosts the contest registration flow: onCreate puts a ContestRootFragment in the content frame,
 * and the activity acts as that fragment's RootCallback.
 */
package com.bridania.master.contest;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class ContestActivity extends BaseActivity
implements
ContestRootFragment.RootCallback
{

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(AppResources.StringRes.registration_title);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would put in a second one.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            ContestRootFragment yourFragment = ContestRootFragment.newInstance();
            fragmentTransaction.add(AppResources.IdRes.content_frame, yourFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Skipping or continuing from the root fragment ends here with no action, so the activity
     * stays open.
     */
    @Override
    public final void onSkipped() {
        // Nothing to do here.
    }


}
