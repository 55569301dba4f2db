/*
 * Lists incentive records from the Liebherr singleton, filtered by date through three buttons:
 * today, this month and a custom range. myIncentive is the list the adapter displays. Every filter
 * clears it, refills it from getAllIncentive and calls notifyDataSetChanged. On creation, a
 * delayed task fetches records with GetTravel if the singleton's list is empty, then applies the
 * today filter and dismisses the loading dialog. Dates are compared as text: the part of each
 * travel date before "T", split on "-", is matched against the current date formatted "yyyy/MM/dd"
 * and split on "/".
 */
package com.torvalio.mmt.liebher.Activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvalio.mmt.liebher.Adapter.IncentiveAdapter;
import com.torvalio.mmt.liebher.Model.Incentive;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.R;
import com.torvalio.mmt.liebher.Service.GetTravel;
import com.torvalio.mmt.liebher.Util.DateRangeNewDialog;
import com.torvalio.mmt.liebher.Util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewIncentiveActivity extends AppCompatActivity{
    private ImageView bgImageView;
    /**
     * The adapter is built on this same list object, so filters must clear and refill it in place
     * rather than assign a new list.
     */
    private ArrayList<Incentive> myIncentive;
    private IncentiveAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * dateRange is bound to the view with id thsYear and opens the custom range dialog.
     */
    private Button today, thisMonth, dateRange;
    Liebherr lib_inst;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_incentive_activity);
        lib_inst = Liebherr.getInstance();
        final ProgressDialog progressDialog  = new ProgressDialog(this);
        progressDialog.setTitle("  Loading Please Wait ...");
        progressDialog.show();
        myIncentive = new ArrayList<Incentive>();
        today = findViewById(R.id.today);
        thisMonth = findViewById(R.id.thisMonth);
        dateRange = findViewById(R.id.thsYear);

        // The pressed drawable marks the active filter. Each handler sets one button pressed and
        // the other two plain, and today starts as the active one.
        today.setBackgroundResource(R.drawable.button_pressed);
        thisMonth.setBackgroundResource(R.drawable.button);
        dateRange.setBackgroundResource(R.drawable.button);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myIncentive.clear();
                DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                //get current date time with Calendar()
                Calendar cal = Calendar.getInstance();
                System.out.println(df.format(cal.getTime()));

                // Splitting on the space drops the time. Splitting the date on "/" gives year,
                // zero-padded month and zero-padded day, so a travel date matches only if its
                // parts use the same padding.
                String[] dateString =  df.format(cal.getTime()).split(" ");
                String[] dateStringDate =  dateString[0].split("/");
                for(int i=0;i<lib_inst.getAllIncentive().size();i++){

                    // Keeps the text before "T" of each travel date. A date with fewer than three
                    // "-" parts makes the indexing below throw, which this handler does not catch.
                    String[] tDate = lib_inst.getAllIncentive().get(i).getTravelDate().split("T");
                    String[] tDateDate = tDate[0].split("-");
                    // All three parts must match, so only records dated on the device's current
                    // day are kept.
                    if(tDateDate[0].equals(dateStringDate[0])&&tDateDate[1].equals(dateStringDate[1])&&tDateDate[2].equals(dateStringDate[2])) {
                        myIncentive.add(lib_inst.getAllIncentive().get(i));
                    }
                }

                adapter.notifyDataSetChanged();
                today.setBackgroundResource(R.drawable.button_pressed);
                thisMonth.setBackgroundResource(R.drawable.button);
                dateRange.setBackgroundResource(R.drawable.button);
            }
        });
        thisMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myIncentive.clear();
                DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                //get current date time with Calendar()
                Calendar cal = Calendar.getInstance();
                System.out.println(df.format(cal.getTime()));

                String[] dateString =  df.format(cal.getTime()).split(" ");
                String[] dateStringDate =  dateString[0].split("/");
                for(int i=0;i<lib_inst.getAllIncentive().size();i++){

                    String[] tDate = lib_inst.getAllIncentive().get(i).getTravelDate().split("T");
                    String[] tDateDate = tDate[0].split("-");
                    // Only year and month are compared, so every record in the current calendar
                    // month is kept.
                    if(tDateDate[0].equals(dateStringDate[0])&&tDateDate[1].equals(dateStringDate[1])) {
                        myIncentive.add(lib_inst.getAllIncentive().get(i));
                    }
                }

                adapter.notifyDataSetChanged();

                today.setBackgroundResource(R.drawable.button);
                thisMonth.setBackgroundResource(R.drawable.button_pressed);
                dateRange.setBackgroundResource(R.drawable.button);
            }
        });
        dateRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button styles switch to this filter as soon as the dialog opens, before any
                // range is chosen.
                DateRangeNewDialog dateRangeDialog = new DateRangeNewDialog(NewIncentiveActivity.this);
                dateRangeDialog.showDialog();
                today.setBackgroundResource(R.drawable.button);
                thisMonth.setBackgroundResource(R.drawable.button);
                dateRange.setBackgroundResource(R.drawable.button_pressed);
            }
        });
        // initUI must run before initDataBindings and before the delayed task, because both use
        // the adapter and RecyclerView it creates.
        initData();
        initUI();
        initDataBindings();
        // Runs 100 ms after onCreate, on the thread that created the Handler. result.get() below
        // waits for GetTravel to finish before filtering.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Records are fetched only when the singleton holds none, so a list already loaded
                // is reused without a network call.
                if (lib_inst.getAllIncentive().size() == 0) {

                    AsyncTask<String, Void, Integer> result = new GetTravel().execute();
                    try {
                        int status = result.get();
                        if (status == 200) {

                            // Filters for today after a successful fetch. The block after this if
                            // repeats the same filter in every case, so the shown list ends the
                            // same either way.
                            myIncentive.clear();
                            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                            //get current date time with Calendar()
                            Calendar cal = Calendar.getInstance();
                            System.out.println(df.format(cal.getTime()));

                            String[] dateString =  df.format(cal.getTime()).split(" ");
                            String[] dateStringDate =  dateString[0].split("/");
                            for(int i=0;i<lib_inst.getAllIncentive().size();i++){

                                String[] tDate = lib_inst.getAllIncentive().get(i).getTravelDate().split("T");
                                String[] tDateDate = tDate[0].split("-");
                                if(tDateDate[0].equals(dateStringDate[0])&&tDateDate[1].equals(dateStringDate[1])&&tDateDate[2].equals(dateStringDate[2])) {
                                    myIncentive.add(lib_inst.getAllIncentive().get(i));
                                }
                            }

                            adapter.notifyDataSetChanged();


                        } else {

                            // A failed fetch only shows a toast; the today filter below still runs
                            // on whatever the singleton holds.
                            Toast.makeText(NewIncentiveActivity.this, "Fail to Get Incentive Details, Check Internet", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(NewIncentiveActivity.this, "Fail to Get Incentive Details, Check Internet", Toast.LENGTH_LONG).show();
                    }
                }

                DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                //get current date time with Calendar()
                Calendar cal = Calendar.getInstance();
                System.out.println(df.format(cal.getTime()));

                String[] dateString =  df.format(cal.getTime()).split(" ");
                String[] dateStringDate =  dateString[0].split("/");
                // Every path reaches this filter, so the dialog is dismissed only after the list
                // has been refilled with today's records.
                myIncentive.clear();
                for(int i=0;i<lib_inst.getAllIncentive().size();i++){

                    String[] tDate = lib_inst.getAllIncentive().get(i).getTravelDate().split("T");
                    String[] tDateDate = tDate[0].split("-");
                    if(tDateDate[0].equals(dateStringDate[0])&&tDateDate[1].equals(dateStringDate[1])&&tDateDate[2].equals(dateStringDate[2])) {
                        myIncentive.add(lib_inst.getAllIncentive().get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                System.out.println("shiva update completed ");
                progressDialog.dismiss();
            }

        }, 100);
        initActions();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen; any other item just shows its title. Both cases are
        // still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUI() {
        adapter = new IncentiveAdapter(NewIncentiveActivity.this,myIncentive);
        recyclerView= findViewById(R.id.reviewRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off so the list scrolls along with its parent rather than on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);
        bgImageView = findViewById(R.id.bgImageView);
    }

    private void initData() {

    }

    private void initDataBindings(){
        recyclerView.setAdapter(adapter);
        Utils.setImageToImageView(this, bgImageView, R.drawable.splash_bg);
    }

    /**
     * Keeps records whose travel date falls between s and e inclusive. Each date part is parsed as
     * "yyyy-MM-dd", which gives midnight local time. A record equal to s or e is matched only when
     * that bound is also at midnight; otherwise it must be strictly after s and before e.
     */
    public void UpdateDateRange(Date s,Date e){
        System.out.println("shiva date range method called ");
        myIncentive.clear();
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        //get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        System.out.println(df.format(cal.getTime()));

        String[] dateString =  df.format(cal.getTime()).split(" ");
        String[] dateStringDate =  dateString[0].split("/");
        for(int i=0;i<lib_inst.getAllIncentive().size();i++){

            String[] fullDate = lib_inst.getAllIncentive().get(i).getTravelDate().split("T");
            String[] tDateD = fullDate[0].split("-");
            // Reads three date parts outside the try, so a date with fewer than three "-" parts
            // throws here and is not skipped.
            System.out.println("shiva data is "+tDateD[0]+" month "+tDateD[1]+"day "+tDateD[2]);

            try {

                // A date part that fails to parse throws into the empty catch below, and that
                // record is left out of the list.
                Date convertedDate = new SimpleDateFormat("yyyy-MM-dd").parse(fullDate[0]);

                if (convertedDate.equals(s) || convertedDate.equals(e)) {
                    myIncentive.add(lib_inst.getAllIncentive().get(i));
                }else if(convertedDate.after(s)&&convertedDate.before(e)){
                    myIncentive.add(lib_inst.getAllIncentive().get(i));
                }

            } catch (Exception e2) {

            }
        }
        // Refreshes the list once after all records have been checked, rather than once per match.
        adapter.notifyDataSetChanged();
    }

    private void initActions(){

    }
}
