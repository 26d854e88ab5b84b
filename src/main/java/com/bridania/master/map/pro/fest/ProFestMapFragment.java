/*
 * Shows the app database's POI pins on the configured map and, once they are drawn, can move the
 * camera to one requested stage or pin. The overlay reads every POI row not marked removed on a
 * worker thread and groups the rows by type name into categories. The base fragment then draws
 * them and lists the categories. loadPaths is a hook that runs after map setup and is empty here.
 */
package com.bridania.master.map.pro.fest;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.overlay.MapMarker;
import com.bridania.master.map.pro.overlay.ProMapOverlayBase;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The festival map: the map's tiles with the festival's pins (the POI table), one category per
 * pin type.
 */
public class ProFestMapFragment extends SingleConfigProMapFragment {

    public static ProFestMapFragment newInstance() {
        return new ProFestMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.map_pro_activity, container, false);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // loadPaths runs after the base class has set the camera and started the overlays, so map
        // is already set.
        super.onMapReady(googleMap);
        loadPaths();
    }

    /**
     * The festival map (not the maps built on it) centres on the stage or the place it is opened
     * for: "ModelType" Stage or POI, "ModelId".
     */
    @Override
    public void onOverlayLoaded() {
        // For any other map type, type is null and neither branch runs. A missing ModelId reads as
        // 0 from getLong.
        String type = mapConfiguration.type == MapConfiguration.MapType.ProFest.value ? getArguments().getString("ModelType") : null;
        long id = getArguments().getLong("ModelId");
        if ("POI".equals(type)) {
            // id autoboxes to Long, which equals the Long each PinOverlay marker stores in data.
            showPin(id);
        } else if ("Stage".equals(type)) {
            Stage stage = (Stage) ModelManager.getInstance().getModel(Model.ModelType.STAGE, id, true);
            // getStageAddress returns null when the stage has no Address row, and that null is
            // what resolveCoordinates then receives.
            Stage.Coordinates at = stage.resolveCoordinates(EventDao.getStageAddress(DatabaseManager.getAppDatabase(), id));
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(at.latitude, at.longitude)));
        }
    }

    /** Draws the map's paths; the festival map has none. */
    public void loadPaths() {
    }

    @Override
    protected ProMapOverlayBase createOverlay() {
        // categoryId stays -1 unless a subclass changes it.
        return new PinOverlay(getActivity(), mapConfiguration, map, categoryId);
    }

    @Override
    protected ProOverlayManager createOverlayManager() {
        return new ProOverlayManager(getResources().getAssets(), mapConfiguration, map);
    }

    /** The pins of the POI table, by type display name. */
    static final class PinOverlay extends ProMapOverlayBase {
        PinOverlay(Context context, MapConfiguration config, GoogleMap map, long categoryTypeId) {
            // Not pin mode, default pins, and no category starts hidden.
            super(context, config, map, false, true, new ArrayList<String>(), categoryTypeId);
        }

        @Override
        public void buildOverlays() {
            // Clearing first keeps a rebuild from adding to the categories of the previous build.
            clearOverlays();
            Cursor c = DatabaseManager.getAppDatabase().rawQuery(
                    "SELECT MapPinId, MapPinName, MapPinDescription, Lat, Long, MapPinTypeDisplayName FROM POI WHERE IsRemoved IS NOT 1 ORDER BY MapPinTypeDisplayName, MapPinName");
            try {
                while (c.moveToNext()) {
                    MapMarker marker = new MapMarker();
                    marker.data = c.getLong(0);
                    marker.title = c.getString(1);
                    marker.snippet = c.getString(2);
                    marker.position = new LatLng(c.getDouble(3), c.getDouble(4));
                    // A NULL type name becomes the empty category "", the same value
                    // getPoiIdsExcludingCategories maps NULL to.
                    String category = c.isNull(5) ? "" : c.getString(5);
                    List<MapMarker> markers = markersByCategory.get(category);
                    // The first pin of a type creates its list, its name and its style together,
                    // which keeps the three collections in step.
                    if (markers == null) {
                        markers = new ArrayList<>();
                        markersByCategory.put(category, markers);
                        categoryNames.add(category);
                        categoryStyles.add(new CategoryStyle(category));
                    }
                    markers.add(marker);
                }
            } finally {
                c.close();
            }
        }
    }
}
