/*
 * Performs the same upload as AddNewTravel against another endpoint, with two differences. First,
 * it writes the user's id into the travel record's usrName; second, it takes the rate from the
 * user record rather than the travel record. On HTTP 200 it stores the returned travelId in the
 * travel record and the current sample.
 */
package com.torvalio.mmt.liebher.Service;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvalio.mmt.liebher.Model.Liebherr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AddTravel extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... uri) {
        // Stays 0 on any exception or non-200 status, including a rate or distance that
        // Double.valueOf cannot parse.
        int result = 0;

        BufferedReader reader = null;
        try {
            Liebherr liebherr = Liebherr.getInstance();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api2.example/api/Travel");
            Gson gson = new GsonBuilder().disableHtmlEscaping().    create();
            // Done before serialization, so the JSON body carries the user's id in the usrName
            // field.
            liebherr.getTravelDetails().setUsrName(liebherr.getUserDetails().getUsrId());

            System.out.println("alex after setting rate " +liebherr.getTravelDetails().getRate()+ " distance " +liebherr.getTravelDetails().getDistance()+ "user id" + liebherr.getTravelDetails().getUsrName());
            // total = user rate * distance, rounded to two decimals
            Double rate = Double.valueOf(liebherr.getUserDetails().getRate());
            Double amount = rate*Double.valueOf(liebherr.getTravelDetails().getDistance());
            // Rate 0.25 and distance 2 give 0.5, which "##.##" formats as ".5" because the pattern
            // requires no integer digit. parseDouble still reads this as 0.5, so the total is
            // stored as "0.5".
            String str = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
            Double totalRate = Double.parseDouble(str);
            System.out.println("alex rate " +totalRate);
            liebherr.getTravelDetails().setTotal(String.valueOf(totalRate));

            StringEntity input = new StringEntity(gson.toJson(liebherr.getTravelDetails()), "UTF-8");
            httppost.setEntity(input);
            httppost.setHeader("Content-Type", "application/json");

            HttpResponse response = httpclient.execute(httppost);

            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));


            // Only the first line of the body is read, so the reply must be single-line JSON.
            String line = reader.readLine();
            int responseNo = response.getStatusLine().getStatusCode();
            System.out.println("alex add travel response " +  line +" res " + responseNo);
            if(responseNo == 200){
                // Set before parseResult, and parseResult swallows its own exceptions, so a 200
                // with an unreadable body still returns 200 and leaves travelId unchanged.
                result = 200;
                parseResult(line);
            }
        }
        catch(Exception e){
            System.out.println("alex"+ e);
            e.printStackTrace();
            System.out.println("alex" + " exception occurred during add travel");
        }finally{
            try{
                if(reader != null){
                    reader.close();
                }
            }
            catch(IOException e){
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(result == 200)
        {
        }
    }

    private void parseResult(String result) {
        try {
            Liebherr liebherr = Liebherr.getInstance();
            JSONObject jsonObj  = new JSONObject(result);
            liebherr.getTravelDetails().setTravelId(jsonObj.getString("travelId"));
            // Gives the current sample the id of the trip just posted.
            liebherr.getCurrentSample().setTripId(liebherr.getTravelDetails().getTravelId());
        }
        catch (Exception e){
            System.out.println("alex failed add travel " +" parse " + result);
        }
    }
}
