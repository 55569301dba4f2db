package com.torvalio.mmt.liebher.Util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvalio.mmt.liebher.Dao.DaoFunc;
import com.torvalio.mmt.liebher.Map.Constants;
import com.torvalio.mmt.liebher.Map.LocationTacking;
import com.torvalio.mmt.liebher.Model.Liebherr;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs while the dashboard is in use: asks for fused location updates and, while a trip runs,
 * stores each fix as a trip sample with the km covered since the previous one.
 */
public class LocationMonitoringService extends Service {

    /**
     * Belongs to this service instance. A new service measures its first fix from the trip's start
     * again.
     */
    private Location lastLocation;

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("new_location");
            Liebherr lib_inst = Liebherr.getInstance();
            // Samples are kept only for a running trip that has not been stopped.
            if (location == null || !lib_inst.getTravelDetails().getStatus().equals("1")
                    || lib_inst.getStopserver() != 0) {
                return;
            }
            // distanceBetween writes the metres into the first element.
            float[] metres = new float[1];
            if (lastLocation == null) {
                // The first fix is measured from the trip's start point.
                Location.distanceBetween(Double.valueOf(lib_inst.getTravelDetails().getStartLat()),
                        Double.valueOf(lib_inst.getTravelDetails().getStartLong()),
                        location.getLatitude(), location.getLongitude(), metres);
            } else {
                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                        location.getLatitude(), location.getLongitude(), metres);
            }
            lastLocation = location;

            // Metres become km, e.g. 1500 m gives "1.5".
            lib_inst.getCurrentSample().setDistance(String.valueOf(metres[0] / 1000.0));
            // Time of day on the phone's clock, e.g. "14:05:09"; the date is not kept.
            lib_inst.getCurrentSample().setTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
            // Fixes may come before any screen has made the helper; this call does nothing if it
            // exists.
            DbHelper.createDbHelper(LocationMonitoringService.this);
            new DaoFunc().addTripSample();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Tracking and the receiver start together here and stop together in onDestroy.
        LocationTacking.getInstance(this).startTracking();
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter(Constants.LOCATION_UPDATE_BROADCASTE_RECEIVER_ACTION));
    }

    @Override
    public void onDestroy() {
        LocationTacking.getInstance(this).stopTracking();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service can be started but not bound.
        return null;
    }
}
