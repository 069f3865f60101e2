// Stand-in for Google Maps' BitmapDescriptor: the real map needs Google Play services on the
// device. The stand-in map draws markers as plain dots, so no image is kept.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
