/*
 * Base for map fragments that share a GoogleMap field and handle the fine-location permission flow
 * for it. activateMyLocation turns on the my-location layer if permission is held; otherwise it
 * requests permission. onRequestPermissionsResult finishes the same step once permission is
 * granted. updateMapType applies the map type stored in preferences. Subclasses must assign
 * mGoogleMap before activateMyLocation runs, since that method and the permission callback use it
 * without a null check.
 */
package se.selvabex.ia.fragments;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;

import se.selvabex.ia.main.BaseFragment;
import se.selvabex.ia.user.SharedPreferencesWrapper;
import se.selvabex.ia.utils.GeoCodeAddressCallback;

public abstract class BaseMapFragment extends BaseFragment implements GeoCodeAddressCallback {

  /**
   * Request code that ties the permission result back to the request made in
   * askForLocationPermission.
   */
  private static final int PERMISSION_FINE_LOCATION = 1004;

  protected GoogleMap mGoogleMap;

  protected final void activateMyLocation() {
    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      mGoogleMap.setMyLocationEnabled(true);
    }
    else {
      askForLocationPermission();
    }
  }

  protected final boolean checkLocationPermission() {
    return (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED);
  }

  protected final void askForLocationPermission() {
    // Fine and coarse location are requested together, but the result handler inspects only
    // grantResults[0], the fine-location entry.
    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_FINE_LOCATION);
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case PERMISSION_FINE_LOCATION:
        // The length check covers an interrupted request, which delivers empty results; the
        // permission is then checked again before the layer is enabled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            && checkLocationPermission()) {
          mGoogleMap.setMyLocationEnabled(true);
        }
    }
  }

  protected final void updateMapType() {
    // Unlike the location methods, this tolerates being called before the map has been assigned.
    if (null != mGoogleMap) {
      mGoogleMap.setMapType(SharedPreferencesWrapper.getSelectedMapType(getActivity()));
    }
  }
}
