// Stand-in for Google Maps' GoogleMap: the real map is drawn by Google Play services on the
// device. This one keeps camera, map type and markers, draws the markers as plain dots on a plain
// view and turns a tap into a map click at the LatLng under it (Web Mercator, 256 dp tiles,
// camera target at the view's centre). It has no gestures, info windows, dragging or location
// source, so only the map click listener is ever called.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;

    GoogleMap(View view) {
        this.view = view;
        dotPaint.setColor(0xFFD32F2F);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3B4A3A : 0xFFE8E4D8);
        float density = view.getResources().getDisplayMetrics().density;
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            float x = (float) (view.getWidth() / 2.0 + (worldX(p.longitude) - worldX(camera.target.longitude)) * worldSize());
            float y = (float) (view.getHeight() / 2.0 + (worldY(p.latitude) - worldY(camera.target.latitude)) * worldSize());
            canvas.drawCircle(x, y, 6 * density, dotPaint);
        }
    }

    void tap(float x, float y) {
        if (mapClickListener == null) {
            return;
        }
        double wx = worldX(camera.target.longitude) + (x - view.getWidth() / 2.0) / worldSize();
        double wy = worldY(camera.target.latitude) + (y - view.getHeight() / 2.0) / worldSize();
        double longitude = ((wx * 360 % 360) + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        mapClickListener.onMapClick(new LatLng(latitude, longitude));
    }

    /** Width of the whole world in pixels at the camera's zoom. */
    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    /** Fraction of the world's width, 0 at 180 W. */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Fraction of the world's height, 0 at the top edge of the Mercator square. */
    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
