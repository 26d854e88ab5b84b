// Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptor: remembers what
// the image was made from (a path, an asset name, a Bitmap or a default marker hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
