package com.bridania.master.map.pro;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.overlay.MapMarker;
import com.bridania.master.map.pro.overlay.ProMapOverlayBase;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinDetailActivity;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester;
import com.bridania.master.util.BundleUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A pro map of one map configuration (argument "map_configuration"): the camera starts on the
 * map's centre, the overlay manager adds the map's tiles and ground image, and the overlay's pins
 * are loaded in the background, drawn, and listed by category in the host's pin caddy, where a tap
 * shows or hides a category.
 */
public abstract class SingleConfigProMapFragment extends ProRootMapFragment {

    protected MapConfiguration mapConfiguration;
    protected GoogleMap map;
    protected ProMapOverlayBase overlay;
    protected ProOverlayManager overlayManager;
    protected LocationTabFragment rootCallbacks;
    /** The pin category the map shows, -1 for all. */
    protected long categoryId = -1L;

    protected abstract ProMapOverlayBase createOverlay();

    protected abstract ProOverlayManager createOverlayManager();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        rootCallbacks = getCallback(LocationTabFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapConfiguration = BundleUtils.getValue("map_configuration", getArguments());
        setHasOptionsMenu(true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapConfiguration.getDefaultCenter(), mapConfiguration.initialZoom));
        overlayManager = createOverlayManager();
        overlayManager.updateOverlays(mapConfiguration.initialZoom);
        overlay = createOverlay();
        if (isPinMode()) {
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Object data = overlay.getData(marker);
                    if (data instanceof ProRoadtripPinRequester.RoadtripPin) {
                        startActivity(ProRoadtripPinDetailActivity.createIntent(getActivity(), (ProRoadtripPinRequester.RoadtripPin) data));
                    }
                }
            });
        }
        if (!isPinMode()) {
            reloadOverlay();
        } else if (isResumed()) {
            // The map came after onResume, which had no map to load the pins on.
            if (isSignedIn()) {
                refreshPins();
            } else {
                requestSignIn();
            }
        }
    }

    /** Pins around the camera are (re)loaded on every resume, for a signed-in user. */
    @Override
    public void onResume() {
        super.onResume();
        if (isPinMode() && map != null) {
            if (isSignedIn()) {
                refreshPins();
            } else {
                requestSignIn();
            }
        }
    }

    /** Reloads the pins, then calls onRefreshComplete. */
    public final void refresh() {
        load(true);
    }

    /** Loads the overlay's pins in the background, then draws them and fills the caddy. */
    public final void reloadOverlay() {
        load(false);
    }

    private void load(final boolean refreshing) {
        overlay.cameraPosition = map.getCameraPosition();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A refresh and a reload can run at once (the location map starts both); one
                // overlay is built, drawn and listed by one at a time, or the pins are added twice
                // (or its categories change while the caddy lists them).
                synchronized (overlay) {
                    overlay.buildOverlays();
                }
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (overlay) {
                                overlay.redraw();
                                refreshCaddy();
                            }
                            onOverlayLoaded();
                            if (refreshing) {
                                onRefreshComplete();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /** Lists the overlay's categories in the host's pin caddy. */
    public final void refreshCaddy() {
        if (rootCallbacks == null || getActivity() == null) {
            return;
        }
        LinearLayout holder = (LinearLayout) rootCallbacks.getPinDrawer().findViewById(AppResources.IdRes.pin_types_holder);
        holder.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        addCaddyHeader(holder, inflater);
        for (final String name : overlay.categoryNames) {
            LinearLayout item = createCaddyItem(inflater);
            bindCaddyItem(new ProMapOverlayBase.PinViewHolder(item, name));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategory(name, !overlay.isCategoryVisible(name));
                }
            });
            holder.addView(item);
        }
    }

    /** Shows or hides a category's pins, on the map and in the caddy. */
    private void showCategory(String name, boolean visible) {
        // Under the overlay's lock, as a reload may be building the overlay meanwhile.
        synchronized (overlay) {
            overlay.setCategoryVisible(name, visible);
            overlay.redraw();
            refreshCaddy();
        }
    }

    /** Shows the category of the pin with this data and centres the map on the pin. */
    public final void showPin(Object data) {
        synchronized (overlay) {
            for (String name : overlay.categoryNames) {
                for (MapMarker marker : overlay.markersByCategory.get(name)) {
                    if (data.equals(marker.data)) {
                        showCategory(name, true);
                        map.moveCamera(CameraUpdateFactory.newLatLng(marker.position));
                        return;
                    }
                }
            }
        }
    }

    protected LinearLayout createCaddyItem(LayoutInflater inflater) {
        return (LinearLayout) inflater.inflate(AppResources.LayoutIds.map_pin_caddy_item, null);
    }

    /** Shows the category name, in its pin colour (white for default pins) while shown and grey while hidden. */
    protected void bindCaddyItem(ProMapOverlayBase.PinViewHolder holder) {
        TextView name = (TextView) holder.itemView.findViewById(AppResources.IdRes.pin_category_name);
        name.setText(holder.categoryName);
        int style = overlay.categoryStyles.indexOf(new ProMapOverlayBase.CategoryStyle(holder.categoryName));
        boolean visible = overlay.isCategoryVisible(holder.categoryName);
        int color = usesDefaultPins() || style < 0 ? Color.WHITE : overlay.categoryStyles.get(style).options.color;
        name.setTextColor(visible ? color : Color.GRAY);
    }

    protected void addCaddyHeader(LinearLayout viewContainer, LayoutInflater inflater) {
    }

    public void onOverlayLoaded() {
    }

    protected void onRefreshComplete() {
    }

    protected boolean shouldRefresh() {
        return false;
    }

    protected boolean showsFloorPicker() {
        return false;
    }

    protected boolean isPinMode() {
        return false;
    }

    protected boolean usesDefaultPins() {
        return true;
    }

    protected boolean isSignedIn() {
        return true;
    }

    protected void requestSignIn() {
    }

    protected void refreshPins() {
        refresh();
    }

    /** Map pin search (MapPinSearchSuggestionProvider) from the menu. */
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isSearchEnabled() && menu.findItem(AppResources.IdRes.map_menu_search) == null) {
            inflater.inflate(AppResources.MenuIds.map_menu_search, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppResources.IdRes.map_menu_search) {
            return getActivity().onSearchRequested();
        }
        return super.onOptionsItemSelected(item);
    }
}
