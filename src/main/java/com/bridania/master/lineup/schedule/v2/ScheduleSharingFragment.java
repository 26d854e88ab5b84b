/*
 * A spinner screen with two entries, "me" and "friends". Each entry opens a fragment whose class
 * is loaded by a name taken from a string resource. It also manages a grid view menu item:
 * inflated only when grid view is enabled in settings, shown for "me" and hidden for "friends". A
 * tap on it goes to the LineupClickListener found when the fragment attaches.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.MenuIds;
import com.bridania.master.AppResources.StringIds;
import com.bridania.master.AppResources.StringRes;
import com.bridania.master.listener.LineupClickListener;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.util.ClassLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSharingFragment extends SocialSpinnerFragment {

    protected List<SpinnerItem> spinnerItems;
    private LineupClickListener gridSettings;

    public static ScheduleSharingFragment newInstance() {
        return new ScheduleSharingFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is resolved once at attach time; onOptionsItemSelected uses it for the grid
        // item.
        gridSettings = getCallback(LineupClickListener.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks the activity to rebuild the menu, so onPrepareOptionsMenu applies the grid item's
        // visibility for the current selection again.
        getActivity().supportInvalidateOptionsMenu();

        new StringBuilder("Significant Event occured from class: ").append(getClass().getSimpleName());
        org.b.a.a_2.a(getActivity(), AppSettings.getInstance().getInt(StringIds.GP_APP_RATING_VIEW_MY_SCHEDULE_EVENT_WEIGHT));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (AppSettings.getInstance().isGridViewEnabled()) {
            inflater.inflate(MenuIds.shared_gridview_menu, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Handles the showing of the grid view menu item
        MenuItem gridViewItem = menu.findItem(IdRes.menu_gridview);

        // Nothing changes when the item is absent or nothing is selected; a tag matching neither
        // entry also leaves visibility as it was.
        if (gridViewItem != null && selectedTag != null) {
            if (selectedTag.equals(getString(StringRes.schedule_share_spinner_me))) {
                gridViewItem.setVisible(true);
            }
            else if (selectedTag.equals(getString(StringRes.schedule_share_spinner_friends))) {
                gridViewItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        // The grid item goes to the attached listener with the value 10; every other item falls
        // back to the superclass.
        if (item.getItemId() == IdRes.menu_gridview) {
            gridSettings.onGridClicked(10);
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public final void onSelectionChanged() {
    }

    @Override
    public final List<SpinnerItem> createItems() {
        // Built lazily on the first call; later calls return the same list.
        if (spinnerItems == null) {
            spinnerItems = new ArrayList<>();

            Bundle bundle = new Bundle();

            // Without arguments, getArguments() returns null, the call throws and the bundle stays
            // empty; with arguments but no filter id, -3 is stored.
            try {
                long pickId = getArguments().getLong("lineup_filter_id", -3L);
                bundle.putLong("lineup_filter_id", Long.valueOf(pickId));
            }
            catch (Exception e) {
            }

            // Both entries share this one bundle instance and take positions 0 and 1.
            spinnerItems.add(new SimpleSpinnerItem(getString(StringRes.schedule_share_spinner_me),
                    ClassLoaderUtils.loadClassByName(getActivity(), getActivity().getString(StringRes.launch_myschedule_sharing_fragment)),
                    bundle, 0));

            spinnerItems.add(new SimpleSpinnerItem(getString(StringRes.schedule_share_spinner_friends),
                    ClassLoaderUtils.loadClassByName(getActivity(), getActivity().getString(StringRes.launch_friends_schedule_sharing_fragment)),
                    bundle, 1));
        }
        return spinnerItems;
    }

}
