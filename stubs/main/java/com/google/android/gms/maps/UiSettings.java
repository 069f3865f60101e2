// Stand-in for Google Maps' UiSettings: the real map needs Google Play services on the device.
// The stand-in map has no gestures and no my-location button, so these settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
