/*
 * Runs the home screen from which a trip is started and completed, with tiles for sharing,
 * calling, the profile, incentives and logout. All state lives in the travel details of the shared
 * Liebherr singleton, whose status moves from "0" (no trip) to "1" (trip running) to "2" (trip
 * ended). A start reads the current location, stores the start point and time, saves the record
 * through DaoFunc and hands over to MapsActivity. A completion comes back here through an intent
 * extra and a dialog, records the end point, computes a road distance and uploads the trip with
 * AddTravel and then AddSample. A failed upload keeps the record locally, flagged as pending.
 */
package com.torvalio.mmt.liebher.Activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalio.mmt.liebher.Dao.DaoFunc;
import com.torvalio.mmt.liebher.Map.MapsActivity;
import com.torvalio.mmt.liebher.Model.Incentive;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.R;
import com.torvalio.mmt.liebher.Service.AddSample;
import com.torvalio.mmt.liebher.Service.AddTravel;
import com.torvalio.mmt.liebher.Util.CheckNetwork;
import com.torvalio.mmt.liebher.Util.DbHelper;
import com.torvalio.mmt.liebher.Util.LocationMonitoringService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener only so that ReadLocation can pass this screen to
 * requestSingleUpdate; the callbacks below only log.
 */
public class DashBoardActivity extends AppCompatActivity implements LocationListener {

   /**
    * Dashboard tiles; each gets its click handler in onCreate, and call is looked up just before
    * its handler is set.
    */
   LinearLayout travel,incentive, share, myProfile , signOut,call;
    TextView txt;
    ProgressBar processing;
    ImageView img;
    /**
     * Kept as a field so that the completion path stops the same service that onCreate started.
     */
    private Intent locMonitoringIntent;
    /**
     * Process-wide singleton holding the user and travel details; every handler here reads and
     * writes its travel details.
     */
    Liebherr lib_inst;
    /**
     * mOKButton and mCancel are shared by both dialogs, so they belong to whichever dialog was
     * built last and must be rebound each time a dialog is shown.
     */
    private Dialog mDialog,mLogoutDialog;
    private TextView mOKButton;
    private TextView mCancel;
    private EditText mUserNote;

    protected LocationManager locationManager;
    /**
     * Last fix found by ReadLocation; the start and completion paths copy their coordinates from
     * it.
     */
    private Location location;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * answer.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);
        // Every later screen shares this one object.
        lib_inst=Liebherr.getInstance();

        getSupportActionBar().hide();
        CheckNetwork network = new CheckNetwork();
        network.isInternetAvailable(DashBoardActivity.this);

        locMonitoringIntent = new Intent(DashBoardActivity.this, LocationMonitoringService.class);
        // Matches running services by class name, so a service left running from an earlier launch
        // is not started twice.
        if (!isMyServiceRunning(LocationMonitoringService.class)) {
            startService(locMonitoringIntent);
        }

        processing = findViewById(R.id.processBar);

        // Called once at creation so that, on first launch, the permission request appears and one
        // GPS update is requested before Start is tapped.
        ReadLocation();

        travel = findViewById(R.id.tripStart);
        share=findViewById(R.id.share);
        myProfile=findViewById(R.id.myprofile);
        signOut = findViewById(R.id.logout);

        img = findViewById(R.id.startImg);
        txt = findViewById(R.id.startTxt);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SEND with a text/plain type lets the system offer any app that takes
                // plain text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.torvalio.mmt.liebherr");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showLogoutDialog();
            }
        });

        call = findViewById(R.id.call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; a device without a dialer throws
                // ActivityNotFoundException, which is only printed.
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100000"));
                    startActivity(callIntent);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }
        });

        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listIntent = new Intent(DashBoardActivity.this, MyProfileActivity.class);
                startActivity(listIntent);
            }
        });

        travel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" starts a new trip and "1" resumes the running trip on the map; any other
                // status, such as "2" for an ended trip still waiting to upload, blocks a new
                // start.
                if (lib_inst.getTravelDetails().getStatus().equals("0")) {
                    boolean readFlg = false;
                    System.out.println("jdoe user starting trip");
                    // Up to ten attempts back to back with no pause; ReadLocation returns true at
                    // the first provider that has a last known fix and whose geocoding succeeds.
                    for(int i=0; i< 10;i++){
                        readFlg = ReadLocation();
                        if(readFlg == true){
                            break;
                        }
                    }
                    if(readFlg == false){
                        Toast.makeText(DashBoardActivity.this, "Fail to read location, Check GPS", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A true readFlg implies the loop stopped on a non-null fix, so this check
                    // only guards against location being cleared in between.
                    if(location == null){
                        Toast.makeText(DashBoardActivity.this, "Fail to read location, Check GPS", Toast.LENGTH_LONG).show();
                        return;
                    }

                    lib_inst.getTravelDetails().setStartLat(String.valueOf(location.getLatitude()));
                    lib_inst.getTravelDetails().setStartLong(String.valueOf(location.getLongitude()));

                    System.out.println("jdoe Location read successfully lat " +lib_inst.getTravelDetails().getStartLat() + " long "+lib_inst.getTravelDetails().getStartLong() );

                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = new Date();
                    System.out.println("jdoe start time "+dateFormat.format(date));
                    String trans_time = dateFormat.format(date);

                    // The format puts a single space between the date and the clock time, so index
                    // 1 holds only the HH:mm:ss time, and that is all the record keeps.
                    String[] time = trans_time.split(" ");

                    lib_inst.getTravelDetails().setStartTime(time[1]);

                    // Status and action are set before the save below, so the stored record
                    // describes a running trip that is to be added.
                    lib_inst.getTravelDetails().setStatus("1");
                    lib_inst.getTravelDetails().setAction("Add");

                    ProgressDialog startDialog = new ProgressDialog(DashBoardActivity.this);
                    startDialog.setTitle(" Starting the trip, Please wait ...");
                    startDialog.show();

                    // Set to 0 while a trip runs; the completion path sets it to 1 just before it
                    // stops the monitoring service.
                    lib_inst.setStopserver(0);

                    // Each DaoFunc use in this class is preceded by createDbHelper with the
                    // current context.
                    DbHelper.createDbHelper(DashBoardActivity.this);
                    DaoFunc df1 = new DaoFunc();

                    // The first save is marked not pending; the failure paths of the completion
                    // save again with 1.
                    lib_inst.setSyncPending(0);
                    df1.addTravelDetails();

                    Intent startMapActivity = new Intent(DashBoardActivity.this, MapsActivity.class);
                    startActivity(startMapActivity);
                    startDialog.dismiss();
                    // The dashboard closes itself so that the map screen is left alone on the
                    // stack; the map reopens the dashboard with the complete-trip extra when the
                    // trip is stopped.
                    finish();
                } else if(lib_inst.getTravelDetails().getStatus().equals("1")){
                      Intent startMapActivity = new Intent(DashBoardActivity.this, MapsActivity.class);
                      startActivity(startMapActivity);
                      finish();
                }
                else{
                    Toast.makeText(DashBoardActivity.this, "Previous trip not completed please check internet", Toast.LENGTH_LONG).show();
                }
                }

        });
        incentive = findViewById(R.id.incentive);
        incentive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent incentiveIntent = new Intent(DashBoardActivity.this,NewIncentiveActivity.class);
                startActivity(incentiveIntent);
            }
        });
        // The trip map's stop button opens the dashboard this way to complete the trip.
        if (getIntent().getBooleanExtra(MapsActivity.EXTRA_COMPLETE_TRIP, false)) {
            showDialog();
        }
    }

    /**
     * Returns true only when permission is held, an enabled provider has a last known fix, and the
     * geocoder returns at least one address for it; otherwise it returns false, and when
     * permission is missing it may first ask for it.
     */
    public Boolean ReadLocation() {
        Boolean readflg = false;
        if (checkLocationPermission()) {
            locationManager = (LocationManager) this
                    .getSystemService(LOCATION_SERVICE);

           // With a null looper the update is delivered on this thread's looper, later, to
           // onLocationChanged; the loop below therefore works only with the fixes the providers
           // have already cached.
           locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);

            if (locationManager != null) {
                // getProviders(true) lists only enabled providers, so with GPS and network both
                // off the loop never runs and the result is false.
                List<String> providers = locationManager.getProviders(true);
                for (String provider : providers) {
                    location = locationManager.getLastKnownLocation(provider);
                    if (location == null) {
                        continue;
                    }
                    try {
                        Geocoder geocoder = new Geocoder(
                                this.getApplicationContext(), Locale.getDefault());
                        List<Address> addresses = geocoder.getFromLocation(
                                location.getLatitude(), location.getLongitude(),
                                // Here 1 represent max location result to returned
                                1);
                        String addressLine = addresses.get(0).getAddressLine(0);
                        String cityName = addresses.get(0).getLocality();
                        String state = addresses.get(0).getAdminArea();
                        String country = addresses.get(0).getCountryName();
                        String zipCode = addresses.get(0).getPostalCode();

                        readflg = true;
                        break;

                    } catch (Exception e) {
                        continue;
                    }
                }

            }
        }
        return readflg;
    }

    /**
     * Runs the directions request on a new thread and joins it, so the caller blocks until the
     * request ends; it is called from AddTravel's doInBackground, off the main thread. The
     * kilometre distance reaches callers only through the travel details, and the returned string
     * is empty. Any network, JSON or parse error is printed and leaves the stored distance
     * unchanged.
     */
    public String CalculateDistance(final double lat1, final double lon1, final double lat2, final double lon2) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    System.out.println("jdoe calc api called 1");
                    String uri = "https://maps.googleapis.com/maps/api/directions/json?origin=" + lat1 + "," + lon1 + "&destination=" + lat2 + "," + lon2 + "&sensor=false&units=metric&mode=driving&key=YOUR_API_KEY";
                    URL url = new URL(uri);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");

                    InputStream inStream = new BufferedInputStream(urlConnection.getInputStream());

                    String resp = iStreamToString(inStream);

                    JSONObject respObj = new JSONObject(resp);
                    JSONArray routes = respObj.getJSONArray("routes");

                    // An empty routes array, for example when no road connects the two points,
                    // throws JSONException here, which is caught below.
                    JSONObject json = routes.getJSONObject(0);
                    JSONArray legs = json.getJSONArray("legs");

                    JSONObject legs_obj_0 = legs.getJSONObject(0);
                    JSONObject distance = legs_obj_0.getJSONObject("distance");
                    String strSum = distance.getString("text");

                    // The distance text is a number, a space and a unit: "12.3 km" stays 12.3, and
                    // "850 m" becomes 850 / 1000 = 0.85, so the stored value is always in
                    // kilometres.
                    String[] dist = strSum.split(" ");
                    Double d = Double.valueOf(dist[0]);
                    // metres to kilometres
                    if (dist[1].equals("m")) {
                        d = d / 1000.0;
                    }
                    lib_inst.getTravelDetails().setDistance(String.valueOf(d));
                    System.out.println("jdoe using calc Distance : "+lib_inst.getTravelDetails().getDistance());



                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });

        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String distStr = "";
        return distStr;
    }

    public String iStreamToString(InputStream inStream){
        // Lines are joined with no separators, which does not change the meaning of JSON text; an
        // IOException part way returns whatever was read before it.
        BufferedReader br = new BufferedReader( new InputStreamReader(inStream),4096 );
        StringBuilder sb = new StringBuilder();
        String line;
        try{
            while ((line = br.readLine()) != null)
                sb.append(line);
            br.close();
        }catch (IOException e)
        {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it asks for it, unless
     * the system says a rationale should be shown first, and returns false at once, because the
     * user's answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Request only when no explanation is to be shown
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted.
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

                } else {
                    // An empty result array, from a cancelled request, ends here like a refusal.
                    Toast.makeText(this, "Fail to Read Location", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only logs; the location field is set by ReadLocation alone.
        System.out.println("jdoe Latitude:" + location.getLatitude() + ", Longitude:" + location.getLongitude());
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("Latitude","disable");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("Latitude","enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        System.out.println("jdoe location 6");
        Log.d("Latitude","status");
    }

    /**
     * The dialog is shown before its views are looked up, and initDialogButtons then binds the
     * shared button fields to this dialog; setCancelable(false) makes OK or Cancel the only ways
     * out.
     */
    public void showDialog() {
        mDialog = new Dialog(this, R.style.CustomDialogTheme);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.dialog_complete_trip);
        mDialog.show();

        mOKButton = mDialog.findViewById(R.id.dialog_media_ok);
        mCancel = mDialog.findViewById(R.id.dialog_media_cancel);
        mUserNote = mDialog.findViewById(R.id.purpose);

        initDialogButtons();
    }

    private void initDialogButtons() {

        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lib_inst=Liebherr.getInstance();
                // The purpose is stored before the status check, so both branches below upload it.
                lib_inst.getTravelDetails().setPurpose(mUserNote.getText().toString());

                mDialog.dismiss();

                // With a running trip the end point is recorded first; with any other status, such
                // as "2" left by an earlier failed upload, the else branch retries the upload of
                // the stored trip without reading the location again.
                if (lib_inst.getTravelDetails().getStatus().equals("1")) {
                        System.out.println("jdoe completed trip");

                        boolean readFlg = false;

                        for(int i=0; i< 10;i++){
                            readFlg = ReadLocation();
                            if(readFlg == true){
                                break;
                            }
                        }

                        if(readFlg == false){
                            Toast.makeText(DashBoardActivity.this, "Fail to read location, Check GPS", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if(location == null){
                            Toast.makeText(DashBoardActivity.this, "Fail to read location, Check GPS", Toast.LENGTH_LONG).show();
                            return;
                        }

                        lib_inst.getTravelDetails().setEndLat(String.valueOf(location.getLatitude()));
                        lib_inst.getTravelDetails().setEndLong(String.valueOf(location.getLongitude()));

                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date date = new Date();
                        System.out.println("jdoe start time " + dateFormat.format(date));
                        String trans_time = dateFormat.format(date);

                        String[] time = trans_time.split(" ");

                        lib_inst.getTravelDetails().setEndTime(time[1]);

                        // "2" marks an ended trip; if the upload below fails, it stays stored with
                        // this status, and a later Start tap is refused until the retry branch
                        // clears it.
                        lib_inst.getTravelDetails().setStatus("2");

                        // A travel id of "-1" is sent as Add, any other id as Update.
                        if(lib_inst.getTravelDetails().getTravelId().equals("-1")) {
                            lib_inst.getTravelDetails().setAction("Add");
                        }else{
                            lib_inst.getTravelDetails().setAction("Update");

                        }
                        DbHelper.createDbHelper(DashBoardActivity.this);
                        DaoFunc df4 = new DaoFunc();
                        df4.getTripSample();

                        lib_inst.setStopserver(1);

                        // Stops the monitoring service through the same intent that onCreate used
                        // to start it.
                        stopService(locMonitoringIntent);


                        final ProgressDialog addSampleProgressDialog = new ProgressDialog(DashBoardActivity.this);
                        addSampleProgressDialog.show();
                        Handler handler4 = new Handler();
                        // The posted runnable starts the upload on the main thread after one
                        // second; its result comes back there in onPostExecute.
                        handler4.postDelayed(new Runnable() {
                            public void run() {
                                new AddTravel() {
                                    @Override
                                    protected Integer doInBackground(String... uri) {
                                        // This blocks the worker until the distance request ends and
                                        // writes the result into the travel details before they
                                        // are uploaded.
                                        CalculateDistance(Double.valueOf(lib_inst.getTravelDetails().getStartLat()), Double.valueOf(lib_inst.getTravelDetails().getStartLong()), Double.valueOf(lib_inst.getTravelDetails().getEndLat()), Double.valueOf(lib_inst.getTravelDetails().getEndLong()));
                                        return super.doInBackground(uri);
                                    }

                                    @Override
                                    protected void onPostExecute(Integer response) {
                                try {
                                    // On a 200 reply the samples are uploaded, the singleton gets
                                    // a fresh Incentive prefilled with the user id and rate, the
                                    // local trip and sample rows are deleted, and the tile goes
                                    // back to Start; any other code saves the trip flagged as
                                    // pending for a later retry.
                                    if (response == 200) {
                                        new AddSample().execute();
                                        Toast.makeText(DashBoardActivity.this, "Travel Completed Successfully", Toast.LENGTH_LONG).show();
                                            lib_inst.setTravelDetails(new Incentive());
                                            lib_inst.getTravelDetails().setUsrName(lib_inst.getUserDetails().getUsrId());
                                            lib_inst.getTravelDetails().setRate(lib_inst.getUserDetails().getRate());

                                            DbHelper.createDbHelper(DashBoardActivity.this);
                                            DaoFunc df7 = new DaoFunc();
                                            df7.deleteTravelDetails();
                                            df7.deleteTravelSample();
                                        img.setImageResource(R.drawable.start);
                                        txt.setText("Start");
                                    } else {
                                        System.out.println("jdoe trip complete update failed keeping it for later use : " + lib_inst.getTravelDetails().getStatus());
                                        DbHelper.createDbHelper(DashBoardActivity.this);
                                        DaoFunc df7 = new DaoFunc();
                                        lib_inst.setSyncPending(1);
                                        df7.addTravelDetails();
                                    }
                                }
                                catch (Exception e1) {
                                    // Any exception in the code above ends here, and the trip is
                                    // kept for a later retry as for a failed upload.
                                    lib_inst.setSyncPending(1);
                                    new DaoFunc().addTravelDetails();
                                    Toast.makeText(DashBoardActivity.this, "Fail to send the trip, Check Internet", Toast.LENGTH_LONG).show();
                                }
                                    }
                                }.execute();
                            }
                        }, 1000);

                        addSampleProgressDialog.dismiss();


                }else{
                    // Retry path: after one second it loads the stored samples and uploads the
                    // stored trip as it is, with no new end point and no distance request, so any
                    // distance already in the travel details is what gets sent.
                    Handler handler5 = new Handler();
                    handler5.postDelayed(new Runnable() {
                        public void run() {
                            ProgressDialog addSampleProgressDialog = new ProgressDialog(DashBoardActivity.this);
                            addSampleProgressDialog.show();
                            DaoFunc df6 = new DaoFunc();
                            df6.getTripSample();
                            new AddTravel() {
                                @Override
                                protected void onPostExecute(Integer response) {
                            try {
                                // Same outcome as the first branch, except that an exception here
                                // only shows a toast and does not save the trip again as pending.
                                if (response == 200) {
                                    new AddSample().execute();

                                    Toast.makeText(DashBoardActivity.this, "Travel Completed Successfully", Toast.LENGTH_LONG).show();
                                    lib_inst.setTravelDetails(new Incentive());
                                    lib_inst.getTravelDetails().setUsrName(lib_inst.getUserDetails().getUsrId());
                                    lib_inst.getTravelDetails().setRate(lib_inst.getUserDetails().getRate());

                                    DbHelper.createDbHelper(DashBoardActivity.this);
                                    DaoFunc df7 = new DaoFunc();
                                    df7.deleteTravelDetails();
                                    df7.deleteTravelSample();
                                    img.setImageResource(R.drawable.start);
                                    txt.setText("Start");
                                } else {
                                    System.out.println("jdoe trip complete update failed keeping it for later use : " + lib_inst.getTravelDetails().getStatus());
                                    DbHelper.createDbHelper(DashBoardActivity.this);
                                    DaoFunc df7 = new DaoFunc();
                                    lib_inst.setSyncPending(1);
                                    df7.addTravelDetails();
                                }
                            }catch (Exception e1) {
                                Toast.makeText(DashBoardActivity.this, "Fail to send the trip, Check Internet", Toast.LENGTH_LONG).show();
                            }
                            // This progress dialog is dismissed only after the upload result
                            // arrives.
                            addSampleProgressDialog.dismiss();
                                }
                            }.execute();
                        }
                    }, 1000);
                }
        }

        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; the travel details and their status are left
                // unchanged.
                mDialog.dismiss();
            }
        });

    }


    /**
     * Scans the services the activity manager reports and returns true at the first one whose
     * class name equals the given class's fully qualified name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("Service status", "Running");
                return true;
            }
        }
        Log.i ("Service status", "Not running");
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any init flag other than 1 sends the user to the splash screen; the clear-task flags
        // remove this dashboard and everything under it from the back stack.
        if(lib_inst.getIsInitDone()!=1){
            Intent loadIntent = new Intent(this, SplashScreenActivity.class);
            loadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loadIntent);

        }
    }

    @Override
    protected void onDestroy() {
        // The single GPS updates that ReadLocation asks for report to this screen; they end with it.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Rebinds the shared mOKButton and mCancel fields to the logout dialog, so both must be set
     * before LogoutAction attaches its handlers.
     */
    public void showLogoutDialog() {
        mLogoutDialog = new Dialog(this, R.style.CustomDialogTheme);
        mLogoutDialog.setCancelable(false);
        mLogoutDialog.setContentView(R.layout.dialog_logout);
        mLogoutDialog.show();

        mOKButton = mLogoutDialog.findViewById(R.id.dialog_media_ok);
        mCancel = mLogoutDialog.findViewById(R.id.dialog_media_cancel);

        LogoutAction();
    }

    private void LogoutAction() {

        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logout deletes the local samples, travel details and user details, including a
                // trip still waiting to upload, before it returns to the splash screen in a new
                // task.
                DbHelper.createDbHelper(DashBoardActivity.this);
                DaoFunc df7 = new DaoFunc();
                df7.deleteTravelSample();
                df7.deleteTravelDetails();
                df7.deleteUserDetails();

                Intent loadIntent = new Intent(DashBoardActivity.this, SplashScreenActivity.class);
                loadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loadIntent);

               mLogoutDialog.dismiss();

            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog and leaves all local data in place.
                mLogoutDialog.dismiss();
            }
        });

    }

}
