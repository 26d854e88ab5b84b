/*
 * Shows the events of one event type. createIntent packs the type id and a spinner flag, and
 * onCreate picks the fragment from that flag. WhenFragment is used when the flag is true and
 * EventTypeListFragment otherwise. The fragment is added once, or the activity finishes when no
 * fragment is returned.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.listener.LineupClickListener;
import com.bridania.master.lineup.whenwhere.BaseWhenWhereFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;

public class EventTypeListActivity extends BaseActivity implements LineupClickListener {

    public static Intent createIntent (Context context, long eventTypeId) {
        Intent intent = new Intent(context, EventTypeListActivity.class);

        Bundle args = new Bundle();
        args.putLong("extra_event_type_id", eventTypeId);
        // Intents from createIntent always set the flag to false, so they always lead to
        // EventTypeListFragment.
        args.putBoolean("extra_use_when_spinner", false);

        intent.putExtras(args);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawersLocked(false);
        // A missing id reads as -1. EventTypeListFragment.newInstance returns null for a negative
        // id, which takes the finish() branch below.
        long eventTypeId = getIntent().getExtras().getLong("extra_event_type_id", -1);
        boolean useWhenSpinner = getIntent().getExtras().getBoolean("extra_use_when_spinner", false);

        BaseWhenWhereFragment fragment = null;
        if (useWhenSpinner) {
            fragment = WhenFragment.newInstance(eventTypeId);
        } else {
            fragment = EventTypeListFragment.newInstance(eventTypeId);
        }


        if (fragment != null) {
            if (savedInstanceState == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(AppResources.IdRes.content_frame, fragment);
                transaction.commit();
            }

        } else {
            finish();
        }
    }

    /**
     * Grid clicks have no effect on this screen.
     */
    @Override
    public void onGridClicked(int position) {

    }
}
