/*
 * Map screen for picking a single location and returning it to the caller. A tap on the map, or
 * the end of a marker drag, moves the marker and camera and records the point. A location passed
 * in the starting intent is shown first. The done button in a custom action bar sets the result
 * before finishing, and a switch there changes between satellite and normal map types.
 */
package se.selvabex.ia;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import se.selvabex.ia.constants.AFAIntents;
import se.selvabex.ia.user.SharedPreferencesWrapper;

public class LocationPlacerActivity extends BaseMapActivity {
    /**
     * Null until a point arrives from the intent, a tap or a drag; while it is null, done returns
     * RESULT_CANCELED.
     */
    private LatLng mLocationPicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_picker);

        ImageView view = new ImageView(this);
        view.setImageDrawable(getResources().getDrawable(R.drawable.pin_map_android));

        getSupportActionBar().setTitle("");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        LayoutInflater inflator = getLayoutInflater();
        View v = inflator.inflate(R.layout.location_placer_actionbar, null);

        if (v != null) {
            setupActionBar(v);
        }
        // MATCH_PARENT on both axes lets the custom view fill the whole action bar.
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        actionBar.show();

        // The map tap and drag listeners are set only in onMapLoadedSuccessfully, not here.
        startMapSetup(R.id.location_placer_activity_map_view);
    }

    private void setupActionBar(View view) {
        final View doneButton = view.findViewById(R.id.button_abs_done_send);
        final SwitchCompat mapToggle = view.findViewById(R.id.satelite_switch);
        final TextView toggleText = view.findViewById(R.id.switch_label);

        // The result has to be set before finish, because Android hands it to the caller when the
        // activity finishes.
        doneButton.setOnClickListener(v -> {
            savePlacementResult();
            finish();
        });

        // The checked state is set before the listener is attached, so restoring it from
        // preferences does not call setMapType.
        mapToggle.setChecked(SharedPreferencesWrapper.getSelectedMapType(this) == GoogleMap.MAP_TYPE_SATELLITE);
        mapToggle.setOnCheckedChangeListener((compoundButton, checked) -> {
            int type = checked ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
            setMapType(type);
        });
        // Tapping the label toggles the switch, which runs the listener above.
        toggleText.setOnClickListener(v -> {
            mapToggle.toggle();
        });
    }

    private void savePlacementResult() {
        // A point was picked, so it is returned under the location extra key with RESULT_OK.
        if (mLocationPicked != null) {
            Intent data = new Intent();
            data.putExtra(AFAIntents.INSTANCE.getIntent_location(), mLocationPicked);
            setResult(RESULT_OK, data);
        } else {
            // Nothing was picked, so the caller gets RESULT_CANCELED and no data.
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The up arrow finishes without calling setResult, which leaves the result at
        // RESULT_CANCELED even if a point was picked.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared path for intent, tap and drag-end input, keeping the field, the marker and the camera
     * on the same point.
     */
    private void updateMapLocation(final LatLng position) {
        mLocationPicked = position;
        setMarkerLocation(position);
        animateCameraToLocation(position);
    }

    @Override
    public void onMapLoadedSuccessfully(GoogleMap googleMap) {
        activateMyLocation();
        // Check if a location was supplied when activity was called
        LatLng location = getIntent().getParcelableExtra(AFAIntents.INSTANCE.getIntent_location());
        // Shows the caller's earlier choice; if none was passed, the field stays null until the
        // user picks a point.
        if (location != null) {
            updateMapLocation(location);
        }

        googleMap.setOnMapClickListener(position -> updateMapLocation(position));
        // Only the drag end updates the point, so the camera does not follow the marker while it
        // moves.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                updateMapLocation(marker.getPosition());
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key straight to the base class.
        return super.onKeyDown(keyCode, event);
    }
}
