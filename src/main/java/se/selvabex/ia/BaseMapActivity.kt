package se.selvabex.ia

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import android.location.Address
import android.renderscript.Float2
import se.selvabex.ia.user.SharedPreferencesWrapper
import se.selvabex.ia.utils.GeoCodeAddressCallback
import se.selvabex.ia.utils.GeoCoder
import timber.log.Timber

abstract class BaseMapActivity : AfaActivity(), GeoCodeAddressCallback, OnMapReadyCallback {

    private var googleMap: GoogleMap? = null
    private var currentMarker: Marker? = null
    /**
     * Anchor fractions of the icon's size, measured from its top-left. With 0.25 across and 0.9
     * down, that point of the pin sits on the coordinate.
     */
    private val markerAnchor = Float2(0.25f, 0.9f)

    /**
     * Fetches the map and registers the onMapReady callback.
     *
     * @param mapFragmentId Needed to get a valid [SupportMapFragment] and start the setup in it.
     */
    protected fun startMapSetup(@IdRes mapFragmentId: Int) {
        (supportFragmentManager.findFragmentById(mapFragmentId) as? SupportMapFragment)?.run {
            // The result arrives in onMapReady. If the id does not resolve to a
            // SupportMapFragment, nothing happens.
            getMapAsync(this@BaseMapActivity)
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // Stored even when null, so every later googleMap?. call becomes a no-op.
        this.googleMap = googleMap
        if (googleMap == null) {
            Toast.makeText(this, R.string.toast_error_loading_google_maps, Toast.LENGTH_LONG).show()
            return
        }

        // The map type and default camera are applied before the subclass hook, so the subclass
        // can still move the camera or change the map.
        resetMapType()
        goToDefaultLocation()
        onMapLoadedSuccessfully(googleMap)
    }

    abstract fun onMapLoadedSuccessfully(googleMap: GoogleMap)

    fun activateMyLocation() {
        if (checkLocationPermission()) {
            googleMap?.isMyLocationEnabled = true
        } else {
            askForLocationPermission()
        }
    }

    private fun goToDefaultLocation() {
        // Zoom 3 gives a wide, region-level view.
        setCameraLocation(LatLng(63.015106, 17.929688), 3f)
    }

    /**
     * Removes all markers from the map.
     */
    protected fun clearMapMarkers() {
        googleMap?.clear()
    }

    /**
     * Sets the given location as a marker on the map.
     *
     * @param location The marker position to set in latitude & longitude.
     */
    protected fun setMarkerLocation(location: LatLng) {
        // Does nothing until the map is ready.
        val googleMap = googleMap ?: return

        val icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_map_android)
        val hintText = getString(R.string.loading_text)

        // Clearing first keeps at most one marker on the map, the one held in currentMarker.
        googleMap.clear()
        currentMarker = googleMap.addMarker(
            MarkerOptions()
                .icon(icon)
                .anchor(markerAnchor.x, markerAnchor.y)
                .position(location)
                .title(hintText)
        )?.apply {
            showInfoWindow()
        }

        // The lookup finishes later. Its callbacks retitle whichever marker is current at that
        // time.
        GeoCoder.getAddressFromLocation(this, location, this)
    }

    /**
     * Moves the camera view immediately to the given coordinates (without animation).
     *
     * @param location The location to focus on.
     * @param zoomLevel The surface magnification.
     * See [CameraPosition] for more information.
     */
    protected fun setCameraLocation(location: LatLng, zoomLevel: Float) {
        googleMap?.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.builder()
                    .target(location)
                    .zoom(zoomLevel)
                    .bearing(0f)
                    .build()
            )
        )
    }

    /**
     * Moves the camera view (from the current position) with a short animation, to focus on the
     * given coordinates at zoom level 14.
     *
     * @param location The location to focus on.
     */
    protected fun animateCameraToLocation(location: LatLng) {
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(location, 14f)
        )
    }

    /**
     * Sets the text title of the current marker.
     *
     * @param text The new title for the marker.
     */
    protected fun setMarkerTitle(text: String) {
        currentMarker?.run {
            title = text
        }
    }

    /**
     * Check if the activity has permission to use the location.
     *
     * @return True if the correct permission was granted.
     */
    private fun checkLocationPermission(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Request permission from the user to access his location.
     * The result is delivered to onRequestPermissionsResult(int, String[], int[]).
     */
    private fun askForLocationPermission() {
        // Both location permissions are asked for, but the result is handled under
        // PERMISSION_FINE_LOCATION.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            PERMISSION_FINE_LOCATION
        )
    }

    protected fun setMapType(mapType: Int) {
        // Saved first so onMapReady and onResume restore the same type through resetMapType.
        SharedPreferencesWrapper.setSelectedMapType(this, mapType)
        googleMap?.mapType = mapType
    }

    /**
     * Permission is checked again before isMyLocationEnabled is set, which is why the lint warning
     * is suppressed.
     */
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        Timber.d("onRequestPermissionsResult()")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            PERMISSION_FINE_LOCATION -> {
                // An empty array means the request was interrupted. Only the first entry, fine
                // location, is looked at.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // execute the pending action that required the Location permission
                    if (checkLocationPermission()) {
                        googleMap?.isMyLocationEnabled = true
                    }
                }
            }
        }
    }

    private fun resetMapType() {
        googleMap?.mapType = SharedPreferencesWrapper.getSelectedMapType(this)
    }

    /* ------------------------------- GEO-CODING -------------------------------------*/

    override fun onAddressLookupSuccess(address: Address) {
        currentMarker?.title = GeoCoder.formatAddress(address)
        // An open info window does not pick up a new title until it is shown again.
        currentMarker?.showInfoWindow()
    }

    override fun onAddressLookupFail() {
        currentMarker?.title = "Unable to get address"
        currentMarker?.showInfoWindow()
    }

    /* ------------------------------- ACTIVITY LIFECYCLE -------------------------------------*/

    override fun onResume() {
        super.onResume()
        resetMapType()
        currentMarker?.showInfoWindow()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the listener and the map reference so neither outlives the activity.
        googleMap?.setOnMapClickListener(null)
        googleMap = null
    }

    companion object {

        /**
         * Request code that routes this permission result in onRequestPermissionsResult.
         */
        private const val PERMISSION_FINE_LOCATION = 1004
    }
}
