/*
 * Holds one pin's title, text, position, payload and look until redraw turns it into a map marker.
 */
package com.bridania.master.map.pro.overlay;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

/**
 * One pin of an overlay before it is put on the map. Two markers are equal when they show the same
 * title at the same position for the same data.
 */
public class MapMarker {
    public String title;
    public String snippet;
    public LatLng position;
    public Object data;
    /** Key of the overlay's icon for this marker, 0 for none. */
    public int iconKey;
    /**
     * snippet, iconKey and color take no part in equals or hashCode, so markers that differ only
     * in look compare equal.
     */
    public int color;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapMarker)) {
            return false;
        }
        MapMarker m = (MapMarker) o;
        return Objects.equals(title, m.title) && Objects.equals(position, m.position) && Objects.equals(data, m.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, position, data);
    }
}
