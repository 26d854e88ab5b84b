/*
 * Adds parking menu items to the festival map and passes their actions to a host that implements
 * ParkingActions.
 */
package com.bridania.master.map.pro.parking;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridania.master.AppResources;
import com.bridania.master.map.pro.fest.ProFestMapFragment;

/**
 * The parking map: the festival map with menu items for the parking list and the traffic page,
 * which the host opens.
 */
public class ProParkingMapFragment extends ProFestMapFragment {

    public interface ParkingActions {
        void openParkingList();

        void openTrafficPage();
    }

    public static ProParkingMapFragment newInstance() {
        return new ProParkingMapFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The superclass adds search first; the check keeps the parking items from being inflated
        // twice when the menu is rebuilt.
        if (menu.findItem(AppResources.IdRes.map_menu_parking_list) == null) {
            inflater.inflate(AppResources.MenuIds.map_menu_parking, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The host is looked up on every selection, including items the superclass handles.
        ParkingActions actions = getCallback(ParkingActions.class);
        if (item.getItemId() == AppResources.IdRes.map_menu_parking_list) {
            actions.openParkingList();
            return true;
        } else if (item.getItemId() == AppResources.IdRes.map_menu_traffic) {
            actions.openTrafficPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
