/*
 * Shows the splash screen, loads the stored trip and user into the shared Liebherr singleton, and
 * after a 3000 ms delay decides where the app goes next. DbHelper.createDbHelper has to run before
 * any DaoFunc is built. Then getTravelDetails and getUserDetails fill the singleton, and the
 * user's id and rate are copied onto the trip. The delayed runnable sends a user with id "-1" to
 * LoginActivity, a trip with status "1" to MapsActivity, and no pending sync to DashBoardActivity.
 * A pending sync with status "2" uploads the trip through AddTravel and then opens the dashboard.
 * The location callbacks only print or log what they receive.
 */
package com.torvalio.mmt.liebher.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvalio.mmt.liebher.Dao.DaoFunc;
import com.torvalio.mmt.liebher.Map.MapsActivity;
import com.torvalio.mmt.liebher.Model.Incentive;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.R;
import com.torvalio.mmt.liebher.Service.AddSample;
import com.torvalio.mmt.liebher.Service.AddTravel;
import com.torvalio.mmt.liebher.Util.DbHelper;

/**
 * The LocationListener callbacks below only write to stdout and the log and change no state.
 */
public class SplashScreenActivity extends AppCompatActivity implements LocationListener {

    private ImageView logo;
    private Liebherr lib_inst;
    /**
     * Delay in milliseconds between onCreate and the routing decision; the logo animation plays
     * during this wait.
     */
    private static int splashTimeOut = 3000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logo = findViewById(R.id.logo);
        getSupportActionBar().hide();

        // The singleton is shared by this activity, DaoFunc and the adapter, so everything loaded
        // below is visible to the next activity.
        lib_inst = Liebherr.getInstance();
        lib_inst.setMyContext(this);

        lib_inst.setIsInitDone(1);

        // Must come before the DaoFunc constructor, which throws a RuntimeException when DbHelper
        // has no instance.
        DbHelper.createDbHelper(this);

        DaoFunc daoObj = new DaoFunc();
        // Each loader writes straight into the singleton; an empty table leaves the sentinel "-1"
        // in travelId or usrId instead.
        daoObj.getTravelDetails();
        daoObj.getUserDetails();
        // Runs after both loads, so the trip carries the stored user's id and rate; with no stored
        // user the id copied is "-1".
        lib_inst.getTravelDetails().setUsrName(lib_inst.getUserDetails().getUsrId());
        lib_inst.getTravelDetails().setRate(lib_inst.getUserDetails().getRate());

        // The Handler is created on the main thread, so the runnable also runs there. Every branch
        // that navigates calls finish(), so Back cannot return to the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                // "-1" is the id getUserDetails sets when UserDetails has no row, so a first
                // launch always goes to login.
                if (lib_inst.getUserDetails().getUsrId().equals("-1")) {
                    Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
                else {

                    System.out.println("dev travel status " + lib_inst.getTravelDetails().getStatus());
                    // Status "1" is read from column 11 of the stored trip, and that trip is
                    // resumed on the map.
                    if (lib_inst.getTravelDetails().getStatus().equals("1")) {
                        Intent i = new Intent(SplashScreenActivity.this, MapsActivity.class);
                        startActivity(i);
                        finish();
                    }
                    else if (lib_inst.getSyncPending() == 0 ) {
                        Intent i = new Intent(SplashScreenActivity.this, DashBoardActivity.class);
                        startActivity(i);
                        finish();
                    }
                    else if (lib_inst.getSyncPending() == 1 ) {
                          // a stopped trip is still waiting for upload: send it now
                        if (lib_inst.getTravelDetails().getStatus().equals("2")) {

                            // For example, a stored travelId of "-1" sets the action to "Add",
                            // while any other id, such as "42", sets "Update"; the action is set
                            // before the upload starts.
                            if ( lib_inst.getTravelDetails().getTravelId().equals("-1"))
                                lib_inst.getTravelDetails().setAction("Add");
                            else
                                 lib_inst.getTravelDetails().setAction("Update");

                            // The splash stays until the upload's answer comes back on the main
                            // thread in onPostExecute.
                            new AddTravel() {
                                @Override
                                protected void onPostExecute(Integer execute) {
                            try {

                                // Only a 200 result clears the local trip; any other code keeps it
                                // flagged pending for the next launch.
                                if ( execute == 200) {
                                    // DaoFunc is rebuilt from a fresh DbHelper because this
                                    // callback runs after the outer daoObj is out of scope.
                                    DbHelper.createDbHelper(SplashScreenActivity.this);
                                    DaoFunc daoObj1 = new DaoFunc();
                                    // Samples are read while getTravelDetails still holds the
                                    // uploaded trip, because getTripSample stamps each sample with
                                    // that trip's travelId. After the reset below, they would get
                                    // the new trip's id.
                                    daoObj1.getTripSample();

                                    new AddSample().execute();
                                    // A fresh Incentive replaces the uploaded trip, and usrName
                                    // and rate are copied again as in onCreate.
                                    lib_inst.setTravelDetails(new Incentive());

                                    lib_inst.getTravelDetails().setUsrName(lib_inst.getUserDetails().getUsrId());
                                    lib_inst.getTravelDetails().setRate(lib_inst.getUserDetails().getRate());

                                    DbHelper.createDbHelper(SplashScreenActivity.this);
                                    DaoFunc daoObj2 = new DaoFunc();
                                    // The stored trip and its TripSample rows are deleted only
                                    // after getTripSample has copied the samples into the
                                    // in-memory list that AddSample is started with.
                                    lib_inst.setSyncPending(0);
                                    daoObj2.deleteTravelDetails();

                                    daoObj2.deleteTravelSample();
                                }

                                else {
                                    DbHelper.createDbHelper(SplashScreenActivity.this);
                                    DaoFunc daoObj2 = new DaoFunc();
                                    // The flag is set to 1 first because addTravelDetails writes
                                    // getSyncPending() into the sync column. The single
                                    // TravelDetails row is then rewritten with the current trip.
                                    lib_inst.setSyncPending(1);
                                    daoObj2.addTravelDetails();
                                }


                            } catch (Exception e) {
                                // Any exception in the code above lands here; the stored trip
                                // stays flagged pending for the next launch.
                                Toast.makeText(SplashScreenActivity.this, "Fail to send the trip, Check Internet", Toast.LENGTH_LONG).show();
                            }
                            // Reached on success, on a non-200 code and after a caught exception,
                            // so the dashboard opens whatever the upload result.
                            startActivity(new Intent(SplashScreenActivity.this, DashBoardActivity.class));
                            finish();
                                }
                            }.execute();

                        }
                        else {
                            // A pending sync whose status is not "2" only shows this toast; no
                            // activity is started and the splash stays open.
                            Toast.makeText(SplashScreenActivity.this, "App in invalid state", Toast.LENGTH_LONG).show();

                        }
                    }
                }

            }}, splashTimeOut);

        // Started right after the delayed runnable is queued, so the animation runs while the
        // timer counts down.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.move);
        logo.startAnimation(anim);


    }



    /**
     * Returns true only when fine location is already granted. When it is not, it asks with
     * request code MY_PERMISSIONS_REQUEST_LOCATION only if no rationale is to be shown, and still
     * returns false.
     */
    public boolean checkLocationPermission()
    {
        int locationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);


        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        DashBoardActivity.MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        }
        else
            return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // Only the code sent by checkLocationPermission is handled; other request codes fall
        // through with no effect.
        switch (requestCode) {
            case DashBoardActivity.MY_PERMISSIONS_REQUEST_LOCATION: {
                // An empty grantResults array means the request was cancelled and is treated like
                // a denial, which shows the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    }

                } else {
                    Toast.makeText(this, "Fail to Read Location", Toast.LENGTH_LONG).show();
                }
            }

        }


    }



    @Override
    public void onLocationChanged(Location location) {

        System.out.println("dev location 4");

        // The coordinates are only formatted into a message and printed; they are not stored.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        String msg = "Latitude:" + latitude + ", Longitude:" + longitude;

        System.out.println(msg);

    }

    /**
     * Like onProviderEnabled and onStatusChanged, this only logs under the "Latitude" tag.
     */
    @Override
    public void onProviderDisabled(String provider) {

        System.out.println("dev location 5");
        Log.d("Latitude","disable");

    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("Latitude","enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        System.out.println("dev location 6");
        Log.d("Latitude","status");
    }

}
