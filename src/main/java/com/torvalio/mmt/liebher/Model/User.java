/*
 * Holds the app user's values as plain strings behind getters and setters, with no checks or
 * conversion.
 */
package com.torvalio.mmt.liebher.Model;

/**
 * The app's user as sent to and read from the server; action tells the server what to do with
 * it ("Add", "Update" or "Login").
 */
public class User {
    /**
     * AccountTest expects the stored userId to equal the usrId the server assigned at
     * registration.
     */
    private String usrId;
    private String usrName;
    private String usrMobile;
    private String usrEmail;
    private String usrPwd;
    /**
     * The office and home pairs are decimal text; AccountTest expects the map picker to leave
     * values such as 13.0 and 77.6 here.
     */
    private String offLat;
    private String offLong;
    private String homeLat;
    private String homeLong;
    /**
     * Rate is not set by registration in the tests; after login AccountTest expects the stored
     * rate to read 4.5.
     */
    private String rate;
    private String action;

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public String getUsrName() {
        return usrName;
    }

    public void setUsrName(String usrName) {
        this.usrName = usrName;
    }

    public String getUsrMobile() {
        return usrMobile;
    }

    public void setUsrMobile(String usrMobile) {
        this.usrMobile = usrMobile;
    }

    public String getUsrEmail() {
        return usrEmail;
    }

    public void setUsrEmail(String usrEmail) {
        this.usrEmail = usrEmail;
    }

    public void setUsrPwd(String usrPwd) {
        this.usrPwd = usrPwd;
    }

    public String getOffLat() {
        return offLat;
    }

    public void setOffLat(String offLat) {
        this.offLat = offLat;
    }

    public String getOffLong() {
        return offLong;
    }

    public void setOffLong(String offLong) {
        this.offLong = offLong;
    }

    public String getHomeLat() {
        return homeLat;
    }

    public void setHomeLat(String homeLat) {
        this.homeLat = homeLat;
    }

    public String getHomeLong() {
        return homeLong;
    }

    public void setHomeLong(String homeLong) {
        this.homeLong = homeLong;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
