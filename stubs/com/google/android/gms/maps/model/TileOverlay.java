// Stand-in for Play services' com.google.android.gms.maps.model.TileOverlay: kept on the recording
// GoogleMap stand-in until removed; its provider answers the tiles.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> onMap;
    private final TileProvider tileProvider;
    private boolean visible = true;

    public TileOverlay(List<TileOverlay> onMap, TileProvider tileProvider) {
        this.onMap = onMap;
        this.tileProvider = tileProvider;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /**
     * Does nothing here; Play services drops cached tiles so the provider is asked for them again.
     */
    public void clearTileCache() {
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
