/*
 * Map overlay that fetches road trip pins around the current camera target and groups them into
 * colored marker sets keyed by type display name. buildOverlays requests pins for the visible
 * longitude span, clears the previous overlays and picks which types to show. For each type it
 * builds markers in one shared color, records a category style and name, and merges the markers
 * into markersByCategory. The last fetch stays in roadtripData for the fragment's add-pin action.
 */
package com.bridania.master.map.pro.roadtrip;

import android.content.Context;
import android.graphics.Color;

import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.overlay.MapMarker;
import com.bridania.master.map.pro.overlay.ProMapOverlayBase;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RoadtripOverlay extends ProMapOverlayBase {
    private static final String TAG = RoadtripOverlay.class.getSimpleName();

    /**
     * Replaced on every buildOverlays call; until the first call it holds a newly constructed
     * RoadtripResult.
     */
    ProRoadtripPinRequester.RoadtripResult roadtripData = new ProRoadtripPinRequester.RoadtripResult();


    public RoadtripOverlay(Context context, final MapConfiguration config, GoogleMap map, long categoryTypeId) {
        super(context, config, map, true, false, new ArrayList<>(), categoryTypeId);
    }

    @Override
    public final void buildOverlays() {

        // Width of the visible region in degrees of longitude, e.g. farLeft -10 and farRight 20
        // give 30; before any visible region is known the span is 180.
        double lonZoom = this.visibleRegion != null ? Math.abs(this.visibleRegion.farLeft.longitude - this.visibleRegion.farRight.longitude) : 180;
        LatLng filterCenter = cameraPosition != null ? cameraPosition.target : mapConfiguration.getDefaultCenter();

        String.format("Radius: %f degrees", lonZoom);
        String.format("Lat (%f), Lng(%f)", filterCenter.latitude, filterCenter.longitude);

        roadtripData = ProRoadtripPinRequester.fetchRoadtripPins(filterCenter, lonZoom);

        // Clearing comes after the fetch, so the previous markers are removed only once the new
        // data has been returned.
        clearOverlays();

        final List<ProRoadtripPinRequester.PinCategory> categories = roadtripData.categories;

        final List<ProRoadtripPinRequester.RoadtripType> visibleTypes;
        if (categories.size() == 1) {
            // A single category only shows the types that belong to it
            final ProRoadtripPinRequester.PinCategory category = categories.get(0);
            visibleTypes = new ArrayList<ProRoadtripPinRequester.RoadtripType>();

            for (ProRoadtripPinRequester.RoadtripType type : roadtripData.types) {
                if (type.categoryId == category.id) {
                    visibleTypes.add(type);
                }
            }
        } else {
            visibleTypes = roadtripData.types;
        }

        for (final ProRoadtripPinRequester.RoadtripType type : visibleTypes) {
            final List<ProRoadtripPinRequester.RoadtripPin> pins = roadtripData.getPinsForType(type);

            final int color;
            // A missing color or the literal text "null" gives light gray.
            if (type.markerColor == null || "null".equalsIgnoreCase(type.markerColor)){
                color = Color.LTGRAY;
            } else {
                // parseColor needs a leading '#', so "FF0000" becomes "#FF0000". Other invalid
                // text also falls back to light gray.
                int parsed;
                try {
                    parsed = Color.parseColor(type.markerColor.startsWith("#") ? type.markerColor: "#"+type.markerColor);
                } catch (IllegalArgumentException e) {
                    parsed = Color.LTGRAY;
                }
                color = parsed;
            }

            final List<MapMarker> markers = new ArrayList<MapMarker>();

            for (ProRoadtripPinRequester.RoadtripPin pin : pins) {
                MapMarker marker = new MapMarker();
                marker.data = pin;
                marker.title = pin.name;
                marker.position = new LatLng(pin.latitude, pin.longitude);

                marker.color = color;

                // Pins with latitude or longitude exactly 0.0 are dropped, as are markers already
                // in the list by MapMarker's equals.
                if (pin.latitude != 0.0 && pin.longitude != 0.0 && !markers.contains(marker)) {
                    markers.add(marker);
                }
            }

            final CategoryStyle style = new CategoryStyle(type.displayName);
            style.options.color = color;

            if (!categoryStyles.contains(style)) {
                categoryStyles.add(style);
            }
            if (!categoryNames.contains(type.displayName)){
                categoryNames.add(type.displayName);
            }
            // Types sharing a display name merge into one list, so two types both named "Food"
            // give one category holding the markers of both.
            if (markersByCategory.get(type.displayName) != null) {
                markersByCategory.get(type.displayName).addAll(markers);
            } else {
                markersByCategory.put(type.displayName, markers);
            }

        }
    }


}
