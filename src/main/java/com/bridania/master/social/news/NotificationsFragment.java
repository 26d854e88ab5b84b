/*
 * Lists each stored notification's message as a one-line row, newest SendTime first. It reads
 * straight from a cursor on the app database, with NotificationId aliased to _id for the adapter.
 */
package com.bridania.master.social.news;

import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseManager;

/**
 * The notifications received on site, newest first.
 */
public class NotificationsFragment extends BaseListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                DatabaseManager.getAppDatabase().rawQuery("SELECT NotificationId AS _id, Message FROM Notification ORDER BY SendTime DESC"),
                new String[] {"Message"}, new int[] {android.R.id.text1}, 0));
    }
}
