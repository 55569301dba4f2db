/*
 * Receives fused location results from the PendingIntent set up by LocationTacking and
 * rebroadcasts a location locally under the action in Constants, with the extra key new_location.
 */
package com.torvalio.mmt.liebher.Map;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationResult;

import java.util.List;

public class LocationUpdateIntentService extends IntentService {
    protected static final String TAG = "DetectedActivitiesIS";
    public LocationUpdateIntentService(){
        super(TAG);
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // extractResult yields null for intents that carry no location result, and those are
        // dropped; a batched result forwards only its first location.
        LocationResult result = LocationResult.extractResult(intent);
        if (result != null) {
            List<Location> locations = result.getLocations();
            Location location = locations.get(0);
            Intent localIntent = new Intent(Constants.LOCATION_UPDATE_BROADCASTE_RECEIVER_ACTION);
            localIntent.putExtra("new_location", location);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
        }
    }
}
