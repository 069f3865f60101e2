// Stand-in for Google Maps' BitmapDescriptorFactory: the real map needs Google Play services on
// the device. Markers are drawn as plain dots, so the resource is not loaded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
