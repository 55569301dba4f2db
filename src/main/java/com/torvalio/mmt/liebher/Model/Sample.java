package com.torvalio.mmt.liebher.Model;

/**
 * One location sample of a trip, as sent to the server: the km covered since the previous sample
 * and the time of day it was taken.
 */
public class Sample {
    /**
     * distance holds km as a decimal string, e.g. "0.5"; time is "HH:mm:ss" on a 24-hour clock.
     */
    private String tripId;
    private String distance;
    private String time;

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
