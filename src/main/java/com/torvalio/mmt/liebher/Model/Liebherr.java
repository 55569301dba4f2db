/*
 * Holds the app's shared in-memory state in a single lazily created instance: the user, the travel
 * record being built, the current sample, a list of samples, three integer flags, two address
 * strings and a splash-screen reference. The Service tasks fetch it through getInstance(),
 * serialize its objects as request bodies, and write server-assigned ids and rates back into them.
 * Getters hand out the live objects, so a change made by one caller is seen by every other reader.
 */
package com.torvalio.mmt.liebher.Model;

import com.torvalio.mmt.liebher.Activity.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class Liebherr {
    /**
     * Created on the first getInstance() call and then reused for every later call.
     */
    private static Liebherr lib_inst = null;
    /**
     * Starts as an empty User, so getUserDetails() does not return null unless a setter has passed
     * null.
     */
    private User userDetails = new User();
    private int syncPending=0;
    private int stopserver=0;
    private Sample currentSample = new Sample();
    private ArrayList<Incentive> allIncentive = new ArrayList<Incentive>();
    /**
     * Replaced by setTravelDetails(). The tasks call getTravelDetails() each time they need it, so
     * they pick up a replacement rather than keeping the old object.
     */
    private Incentive travelDetails = new Incentive();
    private int isInitDone= 0;
    private  String officeAddr = "";
    private  String homeAddr = "";

    public ArrayList<Incentive> getAllIncentive() {
        return allIncentive;
    }

    public void setAllIncentive(ArrayList<Incentive> allIncentive) {
        this.allIncentive = allIncentive;
    }

    public Incentive getTravelDetails() {
        return travelDetails;
    }

    public void setTravelDetails(Incentive travelDetails) {
        this.travelDetails = travelDetails;
    }

    public int getSyncPending() {
        return syncPending;
    }

    public void setSyncPending(int syncPending) {
        this.syncPending = syncPending;
    }

    public Sample getCurrentSample() {
        return currentSample;
    }

    public void setCurrentSample(Sample currentSample) {
        this.currentSample = currentSample;
    }

    private SplashScreenActivity myContext;

    public SplashScreenActivity getMyContext() {
        return myContext;
    }

    public void setMyContext(SplashScreenActivity myContext) {
        this.myContext = myContext;
    }

    public int getStopserver() {
        return stopserver;
    }

    public void setStopserver(int stopserver) {
        this.stopserver = stopserver;
    }

    private List<Sample> sampleList = new ArrayList<Sample>();


    /**
     * Returns the one instance and creates it only when none exists yet.
     */
    public static Liebherr getInstance(){
        if(lib_inst==null){
            lib_inst = new Liebherr();
        }
        return  lib_inst;
    }

    /**
     * Package-private rather than private, so classes in this package can still create separate
     * instances that getInstance() does not return.
     */
    Liebherr(){

    }

    public User getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(User userDetails) {
        this.userDetails = userDetails;
    }

    public int getIsInitDone() {
        return isInitDone;
    }

    public void setIsInitDone(int isInitDone) {
        this.isInitDone = isInitDone;
    }

    public String getOfficeAddr() {
        return officeAddr;
    }

    public void setOfficeAddr(String officeAddr) {
        this.officeAddr = officeAddr;
    }

    public String getHomeAddr() {
        return homeAddr;
    }

    public void setHomeAddr(String homeAddr) {
        this.homeAddr = homeAddr;
    }

    public List<Sample> getSampleList() {
        return sampleList;
    }

    public void setSampleList(List<Sample> sampleList) {
        this.sampleList = sampleList;
    }
}
