/*
 * Keeps one trip, one user and a list of trip samples in three SQLite tables, and copies them
 * between those tables and the Liebherr singleton. The constructor gets a writable database from
 * DbHelper and creates any missing table, so every method works on a first run. The add methods
 * read from the singleton and write rows. The get methods read rows and write into the singleton.
 * TravelDetails and UserDetails are cleared before each insert, while TripSample only grows until
 * deleteTravelSample runs.
 */
package com.torvalio.mmt.liebher.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.Model.Sample;
import com.torvalio.mmt.liebher.Util.DbHelper;

public class DaoFunc {

    /**
     * Opened once in the constructor and used by every method of this instance.
     */
    SQLiteDatabase db;

    /**
     * DbHelper.createDbHelper must have run first, or the constructor throws.
     */
    public DaoFunc() {
        if(DbHelper.getInstance()!= null)
            db= DbHelper.getInstance().getWritableDatabase();
        else
            throw new RuntimeException("DBHelper not initialized");

        // The column order here must match the positional VALUES lists and the cursor indexes used
        // below. CREATE TABLE IF NOT EXISTS leaves a table already on disk unchanged, so editing
        // this text does not alter existing tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ "TravelDetails"+"(travelId INT, " + " startTime VARCHAR(20)," + " endTime VARCHAR(20), distance VARCHAR(10), rate VARCHAR(10),"+
                " total VARCHAR(10), usrId VARCHAR(10), startLat VARCHAR(10), startLong VARCHAR(10), endLat VARCHAR(10), " +
                "endLong VARCHAR(10), status VARCHAR(10), sync INT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS "+ "UserDetails"+"(userId INT, " + " usrName VARCHAR(25)," + " usrMobile VARCHAR(20), usrEmail VARCHAR(10), officeLat VARCHAR(20),"+
                " officeLong VARCHAR(20), homeLat VARCHAR(20), homeLong VARCHAR(20), rate VARCHAR(20))");

        db.execSQL("CREATE TABLE IF NOT EXISTS "+ "TripSample"+"( distance VARCHAR(25), time VARCHAR(20))");

    }

    /**
     * Writes the singleton's current trip as the only TravelDetails row, with getSyncPending() in
     * the sync column. String.valueOf turns a null field into the text "null".
     */
    public void addTravelDetails() {

        Liebherr liebInstance = Liebherr.getInstance();

        // Clearing first keeps at most one row, which getTravelDetails relies on when it reads
        // only the first row.
        db.delete("TravelDetails", null, null);
        db.execSQL("INSERT INTO TravelDetails VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
                String.valueOf(liebInstance.getTravelDetails().getTravelId()), String.valueOf(liebInstance.getTravelDetails().getStartTime()),
                String.valueOf(liebInstance.getTravelDetails().getEndTime()),
                String.valueOf(liebInstance.getTravelDetails().getDistance()), String.valueOf(liebInstance.getTravelDetails().getRate()),
                String.valueOf(liebInstance.getTravelDetails().getTotal()),
                String.valueOf(liebInstance.getTravelDetails().getUsrName()), String.valueOf(liebInstance.getTravelDetails().getStartLat()),
                String.valueOf(liebInstance.getTravelDetails().getStartLong()), String.valueOf(liebInstance.getTravelDetails().getEndLat()),
                String.valueOf(liebInstance.getTravelDetails().getEndLong()),
                String.valueOf(liebInstance.getTravelDetails().getStatus()), String.valueOf(liebInstance.getSyncPending()) });
    }


    /**
     * Same single-row pattern for the user, with nine values in the column order of UserDetails.
     */
    public void addUserDetails() {

        Liebherr liebInstance = Liebherr.getInstance();

        db.delete("UserDetails", null, null);
        db.execSQL("INSERT INTO UserDetails VALUES(?,?,?,?,?,?,?,?,?)", new Object[] {
                String.valueOf(liebInstance.getUserDetails().getUsrId()), String.valueOf(liebInstance.getUserDetails().getUsrName()),
                String.valueOf(liebInstance.getUserDetails().getUsrMobile()),
                String.valueOf(liebInstance.getUserDetails().getUsrEmail()), String.valueOf(liebInstance.getUserDetails().getOffLat()),
                String.valueOf(liebInstance.getUserDetails().getOffLong()),
                String.valueOf(liebInstance.getUserDetails().getHomeLat()), String.valueOf(liebInstance.getUserDetails().getHomeLong()),
                String.valueOf(liebInstance.getUserDetails().getRate()) });
    }

    /**
     * Appends one row built from the current sample and deletes nothing, so repeated calls add one
     * row each.
     */
    public void addTripSample() {

        Liebherr liebInstance = Liebherr.getInstance();

        db.execSQL("INSERT INTO TripSample VALUES(?,?)", new Object[] {
                String.valueOf(liebInstance.getCurrentSample().getDistance()), String.valueOf(liebInstance.getCurrentSample().getTime()) });
    }

    public void deleteTravelSample() {

        db.delete("TripSample", null, null);
    }


    public void deleteUserDetails() {
        db.delete("UserDetails", null, null);
    }

    public void deleteTravelDetails()
    {
        db.delete("TravelDetails", null, null);

    }

    /**
     * Rebuilds the singleton's sample list from TripSample; the table stores no trip id, so every
     * sample is stamped with the current trip's travelId.
     */
    public void getTripSample() {

        String qry = "Select * from " + "TripSample";
        Cursor cursor = db.rawQuery(qry, new String[] {});

        Liebherr lib_inst = Liebherr.getInstance();

        // Clearing first makes a second load replace the list instead of appending duplicates; an
        // empty table leaves the list empty.
        lib_inst.getSampleList().clear();

        if (cursor.getCount() > 0) {

            // Every stored sample is read, in the order it was added.
            while (cursor.moveToNext()) {

            Sample sampleObj = new Sample();

            sampleObj.setTripId(lib_inst.getTravelDetails().getTravelId());
            sampleObj.setDistance(cursor.getString(0));
            sampleObj.setTime(cursor.getString(1));

            lib_inst.getSampleList().add(sampleObj);
            }

        } else {
            System.out.println("dev no entries in local DB ");
        }
        cursor.close();
    }


    /**
     * Reads only the first TravelDetails row into the singleton. With no row, only travelId is set
     * to "-1"; syncPending and the trip's other fields keep the values they already had.
     */
    public void getTravelDetails() {

        String qry = "Select * from " + "TravelDetails";
        Cursor cursor = db.rawQuery(qry, new String[] {});

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();


            Liebherr liebInstance = Liebherr.getInstance();
            liebInstance.getTravelDetails().setTravelId(cursor.getString(0));
            liebInstance.getTravelDetails().setStartTime(cursor.getString(1));
            liebInstance.getTravelDetails().setEndTime(cursor.getString(2));
            liebInstance.getTravelDetails().setDistance(cursor.getString(3));
            liebInstance.getTravelDetails().setRate(cursor.getString(4));
            liebInstance.getTravelDetails().setTotal(cursor.getString(5));
            liebInstance.getTravelDetails().setUsrName(cursor.getString(6));
            liebInstance.getTravelDetails().setStartLat(cursor.getString(7));
            liebInstance.getTravelDetails().setStartLong(cursor.getString(8));
            liebInstance.getTravelDetails().setEndLat(cursor.getString(9));
            liebInstance.getTravelDetails().setEndLong(cursor.getString(10));
            liebInstance.getTravelDetails().setStatus(cursor.getString(11));
            // The sync column is read as an int and gives the syncPending flag that
            // SplashScreenActivity branches on.
            liebInstance.setSyncPending(cursor.getInt(12));

        } else {

            Liebherr liebInstance = Liebherr.getInstance();

            System.out.println("dev no entries in local DB ");
            liebInstance.getTravelDetails().setTravelId("-1");
        }
        cursor.close();
    }



    /**
     * Loads the single stored user. With no row, usrId becomes "-1", which SplashScreenActivity
     * checks to send the user to login.
     */
    public void getUserDetails() {

        String qry = "Select * from " + "UserDetails";
        Cursor cursor = db.rawQuery(qry, new String[] {});

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            Liebherr liebInstance = Liebherr.getInstance();
            liebInstance.getUserDetails().setUsrId(cursor.getString(0));
            liebInstance.getUserDetails().setUsrName(cursor.getString(1));
            liebInstance.getUserDetails().setUsrMobile(cursor.getString(2));
            liebInstance.getUserDetails().setUsrEmail(cursor.getString(3));
            liebInstance.getUserDetails().setOffLat(cursor.getString(4));
            liebInstance.getUserDetails().setOffLong(cursor.getString(5));
            liebInstance.getUserDetails().setHomeLat(cursor.getString(6));
            liebInstance.getUserDetails().setHomeLong(cursor.getString(7));
            liebInstance.getUserDetails().setRate(cursor.getString(8));

        } else {

            Liebherr liebInstance = Liebherr.getInstance();

            System.out.println("dev no entries in local DB ");

            liebInstance.getUserDetails().setUsrId("-1");
        }
        cursor.close();
    }

}
