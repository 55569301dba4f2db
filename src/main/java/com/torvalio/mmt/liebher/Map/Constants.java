/*
 * Shared string keys; the first is the broadcast action LocationUpdateIntentService uses for each
 * new location.
 */
package com.torvalio.mmt.liebher.Map;

public class Constants {
    public static final String LOCATION_UPDATE_BROADCASTE_RECEIVER_ACTION
            = "LOCATION_UPDATE_BROADCASTE_RECEIVER_ACTION";
    public static final String KEY_VEHICLE_NUMBER = "key_vehicle_number";
    public static final String KEY_LAT_LONG = "key_lat_long";

}
