/*
 * Callback for an address lookup, reporting either a found Address or a failure.
 */
package se.selvabex.ia.utils;

import android.location.Address;

public interface GeoCodeAddressCallback
{
    void onAddressLookupSuccess(Address address);
    void onAddressLookupFail();
}
