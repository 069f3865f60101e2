/*
 * Reverse-geocodes a map position and formats the result as one line of text.
 * getAddressFromLocation runs the blocking Geocoder call on a new thread and posts the outcome to
 * the main looper, so callers get exactly one of the two callbacks on the UI thread. formatAddress
 * joins an Address's lines.
 */
package se.selvabex.ia.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public final class GeoCoder {
    /**
     * Looks the address up on a background thread and answers the callback on the main thread.
     */
    public static void getAddressFromLocation(final Context context, final LatLng latLng, final GeoCodeAddressCallback callback) {
        // The Handler is bound to the main looper explicitly, so the callback reaches the UI
        // thread even when the caller is on another thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Address address = null;
            try {
                // Asks for at most one result and uses the first one found.
                List<Address> addresses = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (IOException e) {
                // A failed lookup is only logged; address stays null, so the fail callback runs.
                Timber.w(e, "Address lookup failed");
            }
            final Address result = address;
            handler.post(() -> {
                if (result != null) {
                    callback.onAddressLookupSuccess(result);
                } else {
                    callback.onAddressLookupFail();
                }
            });
        }).start();
    }

    public static String formatAddress(Address address) {
        StringBuilder builder = new StringBuilder();
        // getMaxAddressLineIndex is -1 for an address without lines, which gives an empty string;
        // lines "A" and "B" give "A, B".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(address.getAddressLine(i));
        }
        return builder.toString();
    }
}
