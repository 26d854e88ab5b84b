/*
 * Keeps a pro map's pins as parallel category collections, plus the markers now on the map.
 * categoryNames gives the order, categoryStyles the colour by name, and markersByCategory the
 * pins. Subclasses fill all three in buildOverlays. redraw turns the visible categories into map
 * markers and remembers each marker's data. Hidden categories are kept apart from the build, so
 * clearing and rebuilding never undoes what the user hid.
 */
package com.bridania.master.map.pro.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pins of a pro map grouped in named categories. buildOverlays (network or database work, run off
 * the UI thread) fills the categories; redraw (UI thread) puts the markers of the visible
 * categories on the map.
 */
public abstract class ProMapOverlayBase {

    /** A category as the caddy shows it. Styles are equal by name. */
    public static class CategoryStyle {
        public final String name;
        public final Options options = new Options();

        public static final class Options {
            /**
             * Styles start light grey; the caddy uses this colour only when the fragment does not
             * use default pins.
             */
            public int color = Color.LTGRAY;
        }

        public CategoryStyle(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            // Because equality is by name only, a fresh CategoryStyle(name) finds the stored style
            // through indexOf.
            return o instanceof CategoryStyle && name.equals(((CategoryStyle) o).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    /** One caddy row and the category it shows. */
    public static class PinViewHolder {
        public final View itemView;
        public final String categoryName;

        public PinViewHolder(View itemView, String categoryName) {
            this.itemView = itemView;
            this.categoryName = categoryName;
        }
    }

    protected final Context context;
    protected final MapConfiguration mapConfiguration;
    protected final GoogleMap map;
    /** Pins carry data that a tap on their info window opens. */
    final boolean pinMode;
    /** Markers without an icon of their own use the default pin rather than one tinted with their colour. */
    final boolean usesDefaultPins;
    protected final long categoryTypeId;
    public VisibleRegion visibleRegion;
    public CameraPosition cameraPosition;
    public final List<CategoryStyle> categoryStyles = new ArrayList<>();
    public final List<String> categoryNames = new ArrayList<>();
    public final Map<String, List<MapMarker>> markersByCategory = new HashMap<>();
    /**
     * Icons keyed by MapMarker.iconKey; a marker whose key has no entry falls back to a default
     * pin in redraw.
     */
    protected final Map<Integer, BitmapDescriptor> icons = new HashMap<>();
    /**
     * Filled with addAll from the constructor's list, so later changes to that list do not affect
     * the overlay.
     */
    private final Set<String> hiddenCategories = new HashSet<>();
    /**
     * The markers now on the map, each with its data in pin mode or null otherwise; redraw empties
     * and refills it.
     */
    private final Map<Marker, Object> shown = new HashMap<>();

    public ProMapOverlayBase(Context context, MapConfiguration mapConfiguration, GoogleMap map, boolean pinMode,
                             boolean usesDefaultPins, List<String> hiddenCategories, long categoryTypeId) {
        this.context = context;
        this.mapConfiguration = mapConfiguration;
        this.map = map;
        this.pinMode = pinMode;
        this.usesDefaultPins = usesDefaultPins;
        this.hiddenCategories.addAll(hiddenCategories);
        this.categoryTypeId = categoryTypeId;
    }

    /** Fills the categories and their markers. Runs off the UI thread. */
    public abstract void buildOverlays();

    public void clearOverlays() {
        // Only the build's collections are cleared; the markers on the map stay until redraw, and
        // the hidden set stays until setCategoryVisible.
        categoryStyles.clear();
        categoryNames.clear();
        markersByCategory.clear();
    }

    public final void setCategoryVisible(String name, boolean visible) {
        if (visible) {
            hiddenCategories.remove(name);
        } else {
            hiddenCategories.add(name);
        }
    }

    public final boolean isCategoryVisible(String name) {
        return !hiddenCategories.contains(name);
    }

    /** Replaces the markers on the map with those of the visible categories. */
    public final void redraw() {
        // Every marker from the previous redraw is removed first, so calling redraw again never
        // stacks duplicates.
        for (Marker marker : shown.keySet()) {
            marker.remove();
        }
        shown.clear();
        for (String name : categoryNames) {
            List<MapMarker> markers = markersByCategory.get(name);
            // A name with no list, or a hidden name, adds no markers.
            if (markers == null || !isCategoryVisible(name)) {
                continue;
            }
            for (MapMarker m : markers) {
                BitmapDescriptor icon = icons.get(m.iconKey);
                if (icon == null) {
                    float[] hsv = new float[3];
                    Color.colorToHSV(m.color, hsv);
                    // The marker's colour gives the hue of a tinted default pin: Color.BLUE has
                    // hue 240 and gives a blue pin. With usesDefaultPins the colour is ignored.
                    icon = usesDefaultPins ? BitmapDescriptorFactory.defaultMarker() : BitmapDescriptorFactory.defaultMarker(hsv[0]);
                }
                Marker marker = map.addMarker(new MarkerOptions().position(m.position).title(m.title).snippet(m.snippet).icon(icon));
                // Outside pin mode null is stored, so getData always returns null there.
                shown.put(marker, pinMode ? m.data : null);
            }
        }
    }

    /** The data of a marker this overlay put on the map (pin mode only), else null. */
    public final Object getData(Marker marker) {
        return shown.get(marker);
    }
}
