// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (maps need Play services
// on a device). It keeps what is added to it (markers, polylines, tile and ground overlays) and the
// camera, so the map screens compute and a run or test can read the map back. Nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public final List<Marker> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    public final List<TileOverlay> tileOverlays = new ArrayList<>();
    public final List<GroundOverlay> groundOverlays = new ArrayList<>();
    public OnInfoWindowClickListener infoWindowClickListener;
    /**
     * Starts with a null target, so getCameraPosition().target is null until moveCamera gives one,
     * whereas the library's CameraPosition never has a null target.
     */
    private CameraPosition camera = new CameraPosition(null, 0);

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing and keeps the options themselves, where the library returns a Polyline
     * handle.
     */
    public synchronized void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public synchronized TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays, options.getTileProvider());
        tileOverlays.add(overlay);
        return overlay;
    }

    public synchronized GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(groundOverlays, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public synchronized void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                update.zoom != null ? update.zoom : camera.zoom);
    }

    public synchronized CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
