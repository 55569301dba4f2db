/*
 * Lets the user pick an office or home position on a map and turns it into a street address stored
 * on the shared Liebherr instance. The position starts at the device's last known fix or at a
 * fixed fallback, and dragging the marker geocodes the new spot and stores its address and
 * coordinates. A GoogleApiClient connected in onStart and dropped in onStop requests fused
 * location updates, but onLocationChanged only logs them. A local broadcast receiver feeds fixes
 * into updateLocation, which together with staticPolyLine can drop one bouncing logo marker,
 * guarded by isLocationIsDrop.
 */
package com.torvalio.mmt.liebher.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torvalio.mmt.liebher.Map.Constants;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewMapsActivity extends FragmentActivity implements OnMapReadyCallback,LocationListener,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    /**
     * Update timing in milliseconds for the fused location request: about every 5 s, and no faster
     * than every 3 s.
     */
    private static final long INTERVAL = 5000;
    private static final long FASTEST_INTERVAL = 3000;
    /**
     * onRequestPermissionsResult matches only this code, so the request made from askPermission
     * with REQUEST_APP_PERMISSION_CODE falls through its switch.
     */
    public  static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private Location myLocation;
    private Location lastLocation;
    private Marker carMarker;
    private Location _driverFirstLoc;
    private Thread _drawRouteThread;
    /**
     * Set once a logo marker has been dropped, so updateLocation and staticPolyLine add at most
     * one between them.
     */
    private boolean isLocationIsDrop;
    private Intent locMonitoringIntent;
    protected LocationManager locationManager;
    private final int REQUEST_APP_PERMISSION_CODE = 101;
    /**
     * 0 selects the office address and any other value selects home; it drives the marker title
     * and which fields are written.
     */
    int usrSel;
    private TextView mapAddr;
    private Button mapOk;
    String address;
    /**
     * Fix chosen by ReadLocation; it stays null when no provider has a cached fix, which makes
     * onMapReady use the fallback position.
     */
    private Location location;

    private String lastLatLong = "";
    /**
     * While true, updateLocation only records lastLocation and does not drop a marker.
     */
    private boolean drawRoute = true;
    private Handler mHandler = null;
    /**
     * The current BounceAnimation, kept so dropCarMark can remove it from mHandler before it
     * starts a new one.
     */
    private Runnable mAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_maps);
        mapAddr = findViewById(R.id.mapAddress);
        mapOk = findViewById(R.id.mapOk);
        mapOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The receiver is registered here and unregistered in stopTracking, which runs from
        // onBackPressed; leaving through the OK button's finish() does not call it.
        registerUpdateReceiver();
        createLocationRequest();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later on the main thread, after usrSel has been read below, so the
        // office or home choice is already set when the marker is placed.
        mapFragment.getMapAsync(this);

        /*Request the location permissions that are not granted yet*/
        askPermission();

        usrSel = 0;
        // The caller passes 0 for office and 1 for home; a missing extra defaults to office.
        usrSel = getIntent().getIntExtra("Addr",0);
    }

    /**
     * Collects whichever of the fine and coarse location permissions are not yet granted and asks
     * for them in one dialog; nothing is asked when both are held.
     */
    private void askPermission(){
        List<String> requiredPermission = new ArrayList<String>();
        int ACCESS_FINE = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if(ACCESS_FINE != PackageManager.PERMISSION_GRANTED){
            requiredPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if(ACCESS_COARSE != PackageManager.PERMISSION_GRANTED){
            requiredPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if(requiredPermission.size() > 0){
            // The list is copied into an array because requestPermissions takes a String array.
            String[] permission = new String[requiredPermission.size()];
            for(int index = 0; index < requiredPermission.size(); index++){
                permission[index] = requiredPermission.get(index);
            }
            ActivityCompat.requestPermissions(this,permission,REQUEST_APP_PERMISSION_CODE);
        }

    }
    /**
     * Manipulates the map once available.
     * Places a draggable marker at the current location (or a default position) and
     * stores the resolved address as office or home address, depending on the caller.
     */

    @Override
    public void onMapReady(GoogleMap googleMap){
        // Kept in a field so dropCarMark and staticPolyLine can draw on the same map later.
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(true);
        // Fills location from a cached provider fix when fine location permission is already
        // granted; otherwise it asks for it and location stays as it was.
        ReadLocation();

        double lat,longt;
        if(location != null){
            lat = location.getLatitude();
            longt = location.getLongitude();
        }else{
            lat = 12.9716;
            longt = 77.5946;
        }

        // Any failure, such as an empty address list making get(0) throw or a geocoder I/O error,
        // is swallowed, so the label stays unchanged and nothing is stored.
        try {
            Liebherr lib_inst = Liebherr.getInstance();
            Geocoder gcd = new Geocoder(lib_inst.getMyContext(), Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(lat,longt, 1);
            String addr = addresses.get(0).getAddressLine(0);
            mapAddr.setText(addr);
            // Only the address text is stored here; the coordinates are written only after the
            // user drags the marker.
            if(usrSel == 0){
                lib_inst.setOfficeAddr(addr);
            }else{
                lib_inst.setHomeAddr(addr);
            }
        } catch (Exception e) {
        }

        // Add a marker at the position and move the camera
        LatLng latLang = new LatLng(lat,longt);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLang));
        MarkerOptions mOpt;
        if(usrSel == 0){
            mOpt = new MarkerOptions().position(new LatLng(lat, longt)).
                    title("Office").snippet("Please move the marker if needed.").draggable(true);
        }else{
            mOpt = new MarkerOptions().position(new LatLng(lat, longt)).
                    title("Home").snippet("Please move the marker if needed.").draggable(true);
        }
        googleMap.addMarker(mOpt);
        // The camera jumps to the position first, then zooms to level 12 over 2000 ms.
        googleMap.animateCamera( CameraUpdateFactory.zoomTo(12), 2000, null );
        // Only onMarkerDragEnd acts; the other two callbacks just log.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                System.out.println("tracer ******************* onMarkerDragStart..."+marker.getPosition().latitude+"..."+marker.getPosition().longitude);
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                Log.i("System out", "onMarkerDrag...");
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onMarkerDragEnd(Marker marker) {

                Double mkLat =  marker.getPosition().latitude;
                Double mkLong =  marker.getPosition().longitude;
                try {
                    Liebherr lib_inst = Liebherr.getInstance();
                    Geocoder gcd = new Geocoder(lib_inst.getMyContext(), Locale.getDefault());
                    List<Address> addresses = gcd.getFromLocation(mkLat, mkLong, 1);
                    String addrs = addresses.get(0).getAddressLine(0);
                    if(usrSel == 0) {
                        System.out.println("tracer ********* after drag office "+marker.getPosition().latitude+"..."+marker.getPosition().longitude);
                        lib_inst.getUserDetails().setOffLat(String.valueOf(mkLat));
                        lib_inst.getUserDetails().setOffLong(String.valueOf(mkLong));
                        mapAddr.setText(addrs);
                        lib_inst.setOfficeAddr(addrs);
                    }else{
                        System.out.println("tracer ********* after drag home "+marker.getPosition().latitude+"..."+marker.getPosition().longitude);
                        lib_inst.getUserDetails().setHomeLat(String.valueOf(mkLat));
                        lib_inst.getUserDetails().setHomeLong(String.valueOf(mkLong));
                        mapAddr.setText(addrs);
                        lib_inst.setHomeAddr(addrs);
                    }
                } catch (Exception e) {
                }
                }
            }
        );
    }

    private GoogleMap googleMap;
    /**
     * Adds a flat marker with the logo icon at the given fix, starts a 3000 ms bounce on it, and
     * centres the camera there at zoom 14; callers must ensure googleMap is set.
     */
    private void dropCarMark(Location _driverFirstLoc){
        mHandler = new Handler();
        final long start = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mAnimation);

        LatLng loc = new LatLng(_driverFirstLoc.getLatitude(),_driverFirstLoc.getLongitude());


        carMarker = googleMap.addMarker(new MarkerOptions().position(loc)
                .flat(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.logo)));
        final long duration = 3000;
       mAnimation =  new BounceAnimation(start, duration, carMarker, mHandler);
        // Posting on a main-thread Handler runs each animation frame on the UI thread, where the
        // marker may be changed.
        mHandler.post(mAnimation);

        googleMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(loc)
                .zoom(14f)
                .build()));
    }


    /**
     * Builds a high-accuracy request with the timing constants; onConnected calls it again and so
     * replaces the object created in onCreate.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    protected void onStart() {
        super.onStart();
        buildGoogleApiClient();
    }

    /**
     * A new client is built and connected on every onStart; onConnected then starts the updates
     * once the connection is up.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }


    @Override
    protected void onStop() {
        // Disconnecting ends the fused location updates requested in onConnected or onResume.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-requests updates when the activity returns while the client is still connected; on a
        // fresh start the client is not yet connected here, so onConnected does it instead.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                        mLocationRequest, this);
            }
        }
    }

    private MyUpdateReceiver updateReceiver;

    private void stopTracking() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    private void registerUpdateReceiver() {
        updateReceiver = new MyUpdateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                new IntentFilter(Constants.LOCATION_UPDATE_BROADCASTE_RECEIVER_ACTION));
    }

    @Override
    public void onConnected(Bundle bundle) {
        createLocationRequest();


        // Updates are requested only with fine location permission granted; without it the
        // connection stays up but delivers nothing.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Handles a fix broadcast to the receiver: null is ignored, and every non-null fix becomes
     * lastLocation.
     */
    private void updateLocation(Location _loc) {
        if (_loc == null)
            return;

        if(!drawRoute) {
            if (lastLocation != null) {
                LatLng old = new LatLng(lastLocation.getLatitude(),
                        lastLocation.getLongitude());
                LatLng New = new LatLng(_loc.getLatitude(), _loc.getLongitude());
            } else {
                // With no earlier fix, the first one drops the logo marker, but only once the map
                // exists; if the map is not ready, a later fix is stored as lastLocation and this
                // branch is not reached again.
                if (!isLocationIsDrop) {
                    if (googleMap != null) {
                        isLocationIsDrop = true;
                        dropCarMark(_loc);
                    }
                }
            }
        }
        lastLocation = _loc;
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onBackPressed() {
        stopTracking();
        super.onBackPressed();
    }

    /**
     * Forwards the "new_location" extra of each local broadcast with the location update action to
     * updateLocation.
     */
    private class MyUpdateReceiver extends BroadcastReceiver {
        public MyUpdateReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            updateLocation(intent.getParcelableExtra("new_location"));
        }

    }

    List<LatLng> polyLineList;
    /**
     * Draws polyLineList as a red polyline 10 px wide, puts a logo marker at its last point and
     * fits the camera to all points with 180 px padding; the list must be set and non-empty, since
     * get(size - 1) and building the bounds need at least one point.
     */
    void staticPolyLine() {
        googleMap.addMarker(new MarkerOptions()
                .position(polyLineList.get(polyLineList.size() - 1))
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.logo)));
        // Adding route on the map
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : polyLineList) {
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();
        PolylineOptions polyLineOptions = new PolylineOptions();
        polyLineOptions.addAll(polyLineList);
        polyLineOptions.width(10);
        polyLineOptions.color(Color.RED);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 180);
        googleMap.animateCamera(cu);
        googleMap.addPolyline(polyLineOptions);
        // Drops the bouncing marker at the latest fix unless one was already dropped.
        if (!isLocationIsDrop) {
            if (lastLocation != null) {
                isLocationIsDrop = true;
                dropCarMark(lastLocation);
            }
        }
    }

    /**
     * Returns true as soon as one enabled provider's cached fix reverse-geocodes; false when
     * permission is missing, no provider has a fix, or every geocoding attempt fails.
     */
    public Boolean ReadLocation(){
        if(checkLocationPermission()){
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            // The single-update request only prompts the GPS provider; onLocationChanged just logs
            // its result, and the cached fixes read below are what get used.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this::onLocationChanged, null);
            if(locationManager!=null) {
                System.out.println("tracer location 3");
                // true limits the list to enabled providers.
                List<String> providers = locationManager.getProviders(true);

                for (String provider : providers) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    // location keeps the last fix found. If no provider yields a geocodable fix, it
                    // ends as the last non-null provider's value, which may still be a usable fix.
                    if (l == null) {
                        continue;
                    }
                    location = l;
                    try {
                        Geocoder geocoder;
                        List<Address> addresses;
                        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                        addresses = geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1);

                        // address keeps the first address line of the fix; the other parts read
                        // below are not stored.
                        address = addresses.get(0).getAddressLine(0);
                        String city = addresses.get(0).getLocality();
                        String state = addresses.get(0).getAdminArea();
                        String country = addresses.get(0).getCountryName();
                        String postalCode = addresses.get(0).getPostalCode();

                        return true;
                    }catch (Exception e){

                    }
                }
            }
            return false;
        }

        return false;

    }

    /**
     * Returns true only when fine location is already granted; otherwise it may start the
     * permission dialog and returns false at once, before the user answers.
     */
    public boolean checkLocationPermission()
    {
        boolean status = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Only request the permission when no rationale has to be shown
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

                // The callback method gets the result of the request.
            }
        } else {
           return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                    }

                }
                return;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        System.out.println("tracer location 4");
        System.out.println("Latitude:" + location.getLatitude() + ", Longitude:" + location.getLongitude());
    }

    /**
     * Bounces a marker into place by moving its vertical anchor from above it down to its base,
     * one frame about every 16 ms.
     */
    private static class BounceAnimation implements Runnable {
        private final long mStart;
        private final long mDuration;
        private final Interpolator mInterpolator;
        private final Marker mMarker;
        private final Handler mHandler;

        private BounceAnimation(long start, long duration, Marker marker,Handler handler) {
            mStart = start;
            mDuration = duration;
            mMarker = marker;
            mHandler = handler;
            mInterpolator = new BounceInterpolator();
        }

        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - mStart;
            // t falls from 1 to 0 as time passes; e.g. at 1500 of 3000 ms the bounce curve gives
            // about 0.70, so t is about 0.30 and the anchor y is about 1.36, while at the start it
            // is 2.2.
            float t = Math.max(1 - mInterpolator.getInterpolation((float) elapsed / mDuration), 0);
            mMarker.setAnchor(0.5f, 1.0f + 1.2f * t);
            // Once elapsed time passes the duration the curve reaches 1 or more, t clamps to 0,
            // the anchor rests at its base and no further frame is posted.
            if (t > 0.0) {
                mHandler.postDelayed(this, 16);
            }
        }
    }

}
