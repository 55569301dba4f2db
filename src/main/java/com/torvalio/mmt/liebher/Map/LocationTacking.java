/*
 * Requests high-accuracy fused location updates and has them delivered to
 * LocationUpdateIntentService through a PendingIntent. One shared instance holds the context, the
 * client and the PendingIntent. startTracking must run before stopTracking, because stopTracking
 * uses the client and PendingIntent that startTracking stores.
 */
package com.torvalio.mmt.liebher.Map;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationTacking{
    /**
     * Timing is in milliseconds: updates come every 6000 ms, at most every 3000 ms, and may be
     * batched for up to 12000 ms before delivery; a location must move at least 1 metre to count.
     */
    private static final long UPDATE_INTERVAL = 6000;
    private static final long FASTEST_UPDATE_INTERVAL = UPDATE_INTERVAL/2;
    private static final long MAX_WAIT_TIME = UPDATE_INTERVAL*2;
    private static final float SMALLEST_DISPLACEMENT = 1;
    private static LocationTacking instance;
    private FusedLocationProviderClient mFusedLocationClient;
    private Context mContext;
    private PendingIntent pendingIntent;

    private LocationTacking(Context context){
        mContext = context;
    }

    /**
     * The context from the first call is kept for the life of the instance; later calls ignore
     * their argument.
     */
    public synchronized static LocationTacking getInstance(Context context){
        if(instance == null){
            instance = new LocationTacking(context);
        }
        return instance;
    }

    public void startTracking() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        mLocationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
        pendingIntent = getPendingIntent();
        try {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, pendingIntent);
        } catch (SecurityException unlikely) {
            // Location permission missing; updates are not requested.
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(mContext, LocationUpdateIntentService.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, which
        // lets removeLocationUpdates match it when tracking stops.
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void stopTracking(){
        mFusedLocationClient.removeLocationUpdates(pendingIntent);
    }
 }
