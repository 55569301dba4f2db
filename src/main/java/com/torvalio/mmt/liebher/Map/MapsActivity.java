/*
 * Shows the running trip on a Google map and follows fixes that arrive as local broadcasts under
 * Constants.LOCATION_UPDATE_BROADCASTE_RECEIVER_ACTION. onCreate asks for the map asynchronously
 * and registers the receiver at once. onMapReady later places a start marker, the car marker and a
 * one-point path at the trip's start. Each fix after that passes the car marker, map and path to
 * CarMoveAnim.moveCar. The receiver stays registered until onDestroy.
 */
package com.torvalio.mmt.liebher.Map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torvalio.mmt.liebher.Activity.DashBoardActivity;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.R;

/**
 * Map of the running trip: a marker at its start, the car at the latest fix and the path it took.
 * Stop hands the trip to the dashboard, which asks for its purpose and completes it.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Extra that makes DashBoardActivity show its complete-trip dialog.
     */
    public static final String EXTRA_COMPLETE_TRIP = "complete_trip";

    /**
     * All three stay null until onMapReady, which is why the receiver tests carMarker before
     * drawing.
     */
    private GoogleMap googleMap;
    private Marker carMarker;
    private Polyline path;

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("new_location");
            // Fixes that come before the map is ready are not drawn.
            if (location == null || carMarker == null) {
                return;
            }
            CarMoveAnim.moveCar(carMarker, googleMap,
                    new LatLng(location.getLatitude(), location.getLongitude()), path);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady on the main thread. Fixes broadcast before then
        // are dropped.
        mapFragment.getMapAsync(this);

        Button stop = findViewById(R.id.stopTrip);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dashboard = new Intent(MapsActivity.this, DashBoardActivity.class);
                // DashBoardActivity reads this flag to open its complete-trip dialog instead of
                // its normal view.
                dashboard.putExtra(EXTRA_COMPLETE_TRIP, true);
                startActivity(dashboard);
                // Finishing leads to onDestroy, which unregisters the receiver, and keeps the map
                // off the back stack.
                finish();
            }
        });

        // Registering here rather than in onResume keeps the car moving while the screen is
        // hidden, until the activity is destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter(Constants.LOCATION_UPDATE_BROADCASTE_RECEIVER_ACTION));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        Liebherr lib_inst = Liebherr.getInstance();
        // Double.valueOf throws on a null or non-numeric string, so the running trip's start
        // latitude and longitude must be set before this screen opens.
        LatLng start = new LatLng(Double.valueOf(lib_inst.getTravelDetails().getStartLat()),
                Double.valueOf(lib_inst.getTravelDetails().getStartLong()));

        googleMap.addMarker(new MarkerOptions().position(start).title("Start")
                .icon(MapUtils.getIconBitmapDescriptor(this, R.color.startMarker)));
        // A flat marker lies against the map surface and turns with it.
        carMarker = googleMap.addMarker(new MarkerOptions().position(start).flat(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.logo)));
        // The path starts with only the start point, 10 pixels wide, in the colour resolved from
        // R.color.path.
        path = googleMap.addPolyline(new PolylineOptions().add(start).width(10)
                .color(ResourceUtils.from(this).getColor(R.color.path)));
        // Zoom level 16 centres the camera on the start at street scale.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 16));
    }
}
