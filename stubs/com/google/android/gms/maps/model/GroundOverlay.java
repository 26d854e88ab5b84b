// Stand-in for Play services' com.google.android.gms.maps.model.GroundOverlay: kept on the
// recording GoogleMap stand-in until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> onMap;
    private final GroundOverlayOptions options;
    private boolean visible = true;

    public GroundOverlay(List<GroundOverlay> onMap, GroundOverlayOptions options) {
        this.onMap = onMap;
        this.options = options;
    }

    /**
     * Null unless built with positionFromBounds, whereas Play services reports bounds however the
     * overlay was placed.
     */
    public LatLngBounds getBounds() {
        return options.getBounds();
    }

    public BitmapDescriptor getImage() {
        return options.getImage();
    }

    public void remove() {
        onMap.remove(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
