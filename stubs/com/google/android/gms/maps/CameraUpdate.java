// Stand-in for Play services' com.google.android.gms.maps.CameraUpdate: the target and zoom that
// GoogleMap.moveCamera applies (null = unchanged).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
