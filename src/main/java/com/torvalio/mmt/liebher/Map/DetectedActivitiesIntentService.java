/*
 * Turns activity-recognition transition events into one moving-or-not flag and a text label, then
 * announces both through a local broadcast. Each event in the result is checked against pairs of
 * activity type and transition type, and every match overwrites both values, so the last
 * recognized event in the list decides the outcome. The broadcast goes out with action
 * com.mymap.source.ACTIVITY_RECOGNITION and extras device_moving and activity_log for every intent
 * handled, even when the intent carries no transition result.
 */
package com.torvalio.mmt.liebher.Map;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * IntentService to handle incoming detected activities.
 */
public class DetectedActivitiesIntentService extends IntentService {

    protected static final String TAG = "DetectedActivitiesIS";

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public DetectedActivitiesIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called when a new activity detection update is available.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // These defaults are sent when the intent holds no transition result or no event matches:
        // not moving, with an empty label.
        boolean isMoving = false;
        String typeOfActivity = "";
        if (ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult transitionResult = ActivityTransitionResult.extractResult(intent);

            // Events are taken in list order; for example, a STILL exit followed by an IN_VEHICLE
            // exit ends as not moving with label "In vehicle Exit", because the later event
            // overwrites the earlier one.
            for (ActivityTransitionEvent event : transitionResult.getTransitionEvents()) {
                // Each block matches only its own activity type, so an event of another type
                // passes through it unchanged; the continue statements just skip checks that could
                // no longer match.
                if (event.getActivityType() == DetectedActivity.STILL && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
                    typeOfActivity = "Still Exit";
                    isMoving = true;
                    continue;
                } else {
                    if (event.getActivityType() == DetectedActivity.STILL && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                        typeOfActivity = "Still Enter";
                        isMoving = false;
                        continue;
                    }
                }

                // For vehicle, bicycle, foot, running and walking alike, exit counts as stopped
                // and enter counts as moving.
                if (event.getActivityType() == DetectedActivity.IN_VEHICLE && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
                    typeOfActivity = "In vehicle Exit";
                    isMoving = false;
                    continue;
                } else {
                    if (event.getActivityType() == DetectedActivity.IN_VEHICLE && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                        typeOfActivity = "In vehicle Enter";
                        isMoving = true;
                    }
                }

                if (event.getActivityType() == DetectedActivity.ON_BICYCLE && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
                    typeOfActivity = "ON_BICYCLE Exit";
                    isMoving = false;
                    continue;
                } else {
                    if (event.getActivityType() == DetectedActivity.ON_BICYCLE && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                        typeOfActivity = "ON_BICYCLE Enter";
                        isMoving = true;
                    }
                }

                if (event.getActivityType() == DetectedActivity.ON_FOOT && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
                    typeOfActivity = "ON_FOOT Exit";
                    isMoving = false;
                    continue;
                } else {
                    if (event.getActivityType() == DetectedActivity.ON_FOOT && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                        typeOfActivity = "ON_FOOT Enter";
                        isMoving = true;
                    }
                }
                if (event.getActivityType() == DetectedActivity.RUNNING && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
                    typeOfActivity = "RUNNING Exit";
                    isMoving = false;
                    continue;
                } else {
                    if (event.getActivityType() == DetectedActivity.RUNNING && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                        typeOfActivity = "RUNNING Enter";
                        isMoving = true;
                    }
                }
                if (event.getActivityType() == DetectedActivity.WALKING && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
                    typeOfActivity = "WALKING Exit";
                    isMoving = false;
                    continue;
                } else {
                    if (event.getActivityType() == DetectedActivity.WALKING && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                        typeOfActivity = "WALKING Enter";
                        isMoving = true;
                    }
                }
                // TILTING follows the same rule as the travel modes: exit clears the flag, enter
                // sets it.
                if (event.getActivityType() == DetectedActivity.TILTING && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
                    typeOfActivity = "TILTING Exit";
                    isMoving = false;
                    continue;
                } else {
                    if (event.getActivityType() == DetectedActivity.TILTING && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                        typeOfActivity = "TILTING Enter";
                        isMoving = true;
                        continue;
                    }
                }
                // UNKNOWN clears the flag on both enter and exit, so an unrecognized state is
                // reported as not moving.
                if (event.getActivityType() == DetectedActivity.UNKNOWN && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
                    typeOfActivity = "UNKNOWN Exit";
                    isMoving = false;
                    continue;
                } else {
                    if (event.getActivityType() == DetectedActivity.UNKNOWN && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                        typeOfActivity = "UNKNOWN Enter";
                        isMoving = false;
                        continue;
                    }
                }
            }
        }

        // The action string and extra keys here must match what the receiver registers for and
        // reads; they are not taken from Constants.
        Intent localIntent = new Intent("com.mymap.source.ACTIVITY_RECOGNITION");
        localIntent.putExtra("device_moving", isMoving);
        localIntent.putExtra("activity_log", typeOfActivity);
        // LocalBroadcastManager delivers only within this app's process, so only receivers
        // registered with it see the result.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);

    }

}
