/*
 * Pin-mode map fragment for road trip stops: it builds a RoadtripOverlay for the selected
 * category, turns off default pins, search and the list header, and ties sign-in to the Facebook
 * login state. Its options menu adds refresh and add-pin items; refresh reloads the pins, and
 * add-pin opens the stop form with the road trip types from the overlay's latest fetch.
 */
package com.bridania.master.map.pro.roadtrip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.LoginState;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.overlay.ProMapOverlayBase;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinAddStopActivity;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester;

import java.util.List;

public class ProRoadtripMapFragment extends SingleConfigProMapFragment {


    public static ProRoadtripMapFragment newInstance() {
        return new ProRoadtripMapFragment();
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.map_pro_roadtrip_activity_v3, container, false);
    }

    @Override
    protected final ProMapOverlayBase createOverlay() {
        // When categoryId is -1 the overlay gets -2147483648L, the value of Integer.MIN_VALUE
        // widened to long; any other id is passed through unchanged.
        final long configId = this.categoryId != -1L
                ? this.categoryId
                : -2147483648L;
        return new RoadtripOverlay(getActivity(), mapConfiguration, map, configId);
    }
    @Override
    protected final boolean isPinMode() {
        return true;
    }
    @Override
    protected final com.bridania.master.map.pro.ProOverlayManager createOverlayManager() {
        return new com.bridania.master.map.pro.ProOverlayManager(getResources().getAssets(), mapConfiguration, map);
    }
    @Override
    protected final void addCaddyHeader(final LinearLayout listHeaderContainer, final LayoutInflater layoutInflater) {
        return;
    }
    @Override
    protected final boolean isSignedIn() {
        // Signed-in status is read from the Facebook login state alone.
        return LoginState.isFacebookLoggedIn();
}
    @Override
    protected final void requestSignIn() {
         AppSettings.getInstance().requestSignIn();
    }



    @Override
    protected final boolean usesDefaultPins() {
        return false;
    }

    @Override
    protected final boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected final void refreshPins() {
        // Pin refreshes go through the same refresh call as the refresh menu item.
        refresh();
    }

                @Override
                public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
                    super.onCreateOptionsMenu(menu, inflater);

                    // Each item is inflated only when it is not already in the menu, so repeated
                    // menu creation does not add duplicate refresh or add-pin items.
                    if (menu.findItem(AppResources.IdRes.map_menu_refresh) == null) {
                        inflater.inflate(AppResources.MenuIds.map_menu_refresh, menu);
                        menu.findItem(AppResources.IdRes.map_menu_refresh);
                    }

                    if (menu.findItem(AppResources.IdRes.map_menu_add_pin) == null) {
                        inflater.inflate(AppResources.MenuIds.map_menu_add_pin, menu);
                        menu.findItem(AppResources.IdRes.map_menu_add_pin);
                    }
                }

                @Override
				public boolean onOptionsItemSelected(final MenuItem item) {

					final int itemId = item.getItemId();

					if (itemId == AppResources.IdRes.map_menu_refresh) {

                        refresh();

                        return true;
                    } else if (itemId == AppResources.IdRes.map_menu_add_pin){

                        // The types come from roadtripData of the overlay's most recent fetch;
                        // when that list is empty the item is still consumed but no form opens.
                        final RoadtripOverlay roadtripOverlay = (RoadtripOverlay) overlay;
                        final List<ProRoadtripPinRequester.RoadtripType> types = roadtripOverlay.roadtripData.types;

                        if (types.size() > 0) {
                            startActivity(ProRoadtripPinAddStopActivity.createIntent(getActivity(), types));
                        }
                        return true;
                    }
                    else {


						return super.onOptionsItemSelected( item );

					}

				}

}
