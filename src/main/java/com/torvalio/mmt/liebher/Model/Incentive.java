/*
 * Holds one trip's values as plain strings behind getters and setters, with no checks, conversion
 * or logic between them.
 */
package com.torvalio.mmt.liebher.Model;

/**
 * A trip as sent to and read from the server. Status "0" means no trip, "1" a running trip and
 * "2" a finished one; travel id "-1" means the server does not hold it yet.
 */
public class Incentive {
    /**
     * With both defaults, a newly made object reads as no trip and not yet on the server until a
     * setter changes them.
     */
    private String travelId = "-1";
    private String travelDate;
    private String purpose;
    private String startTime;
    private String endTime;
    /**
     * Distance, rate and total are kept as separate strings. Nothing here derives the total from
     * the other two.
     */
    private String distance;
    private String rate;
    private String total;
    private String usrName;
    /**
     * Coordinates are decimal text. MapsActivity and LocationMonitoringService parse the start
     * pair with Double.valueOf, so it must hold numbers once status is 1.
     */
    private String startLat;
    private String startLong;
    private String endLat;
    private String endLong;
    /**
     * Status is compared as the string "1" elsewhere, so it must be set as text, not a number
     * converted in some other format.
     */
    private String status = "0";
    private String action;

    public String getTravelId() {
        return travelId;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUsrName() {
        return usrName;
    }

    public void setUsrName(String usrName) {
        this.usrName = usrName;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getStartLong() {
        return startLong;
    }

    public void setStartLong(String startLong) {
        this.startLong = startLong;
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getEndLong() {
        return endLong;
    }

    public void setEndLong(String endLong) {
        this.endLong = endLong;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
