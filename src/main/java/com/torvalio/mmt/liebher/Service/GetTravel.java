/*
 * Fetches the current user's travel records from the Travel endpoint on a background thread and
 * loads them into the incentive list held by the shared Liebherr singleton. doInBackground sets
 * the action "ById" and the user's id on the shared travel details and posts them as JSON. On HTTP
 * 200 it hands the one-line response body to parseResult, which rebuilds the list from a JSON
 * array.
 */
package com.torvalio.mmt.liebher.Service;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvalio.mmt.liebher.Model.Incentive;
import com.torvalio.mmt.liebher.Model.Liebherr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetTravel extends AsyncTask<String, Void, Integer> {

    /**
     * Returns 200 only when the server answered 200. Any other status, or any exception thrown
     * while building, sending or reading the request, yields 0. The params passed to execute are
     * not read.
     */
    @Override
    protected Integer doInBackground(String... params) {

        String result = "";
        BufferedReader br = null;
        HttpResponse response = null;
        int success = 0;

        try {


            Liebherr lib = Liebherr.getInstance();
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://service.example/api/Travel");
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            // These setters change the shared travel details before they are serialised, so the
            // action and user name remain set on the singleton after this call as well as in the
            // posted JSON.
            lib.getTravelDetails().setAction("ById");
            lib.getTravelDetails().setUsrName(lib.getUserDetails().getUsrId());

            System.out.println("tracer get travel details for id " + lib.getTravelDetails().getUsrName());

            // With HTML escaping disabled, Gson writes characters such as < and = literally
            // instead of as unicode escapes.
            StringEntity input = new StringEntity(gson.toJson(lib.getTravelDetails()));
            post.setEntity(input);
            post.setHeader("Content-Type", "application/json");

            response = client.execute(post);

            br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
            // Only the first line of the body is read, so the result depends on the server sending
            // the whole JSON array on one line. An empty body yields null here.
            result = br.readLine();
            int res = response.getStatusLine().getStatusCode();

            System.out.println("tracer get incentive response " + result + " res " + res + " for user " + lib.getTravelDetails().getUsrName());

            if (res == 200) {
                success = 200;
                parseResult(result);
            }

        } catch (Exception e) {
            System.out.println("tracer" + e);
            e.printStackTrace();
            System.out.println("tracer exception occurred ");
        } finally {
            // br is still null when the failure happened before the response stream was opened,
            // hence the check.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;

    }

    @Override
    protected void onPostExecute(Integer result) {
        result.intValue();
    }


    /**
     * Replaces the singleton's incentive list with one Incentive per array element, copying
     * thirteen string fields. createDate becomes the travel date, totalAmt becomes the total and
     * usrId becomes the user name.
     */
    private void parseResult(String result) {
        try {

            Liebherr lib = Liebherr.getInstance();
            // If result is not a JSON array the exception is thrown here, before the clear, so the
            // previous list is kept.
            JSONArray travels = new JSONArray(result);

            // Once the list is cleared, a later failure stops the loop and leaves only the
            // elements added before it. A missing key makes getString throw, and a non-object
            // element makes optJSONObject return null. The exception is only logged.
            lib.getAllIncentive().clear();

            for (int i = 0; i < travels.length(); i++) {
                Incentive oIncentive = new Incentive();

                JSONObject travelObj = travels.optJSONObject(i);

                oIncentive.setTravelId(travelObj.getString("travelId"));
                oIncentive.setTravelDate(travelObj.getString("createDate"));
                oIncentive.setPurpose(travelObj.getString("purpose"));
                oIncentive.setStartTime(travelObj.getString("startTime"));
                oIncentive.setEndTime(travelObj.getString("endTime"));
                oIncentive.setDistance(travelObj.getString("distance"));
                oIncentive.setStartLat(travelObj.getString("startLat"));
                oIncentive.setStartLong(travelObj.getString("startLong"));
                oIncentive.setEndLat(travelObj.getString("endLat"));
                oIncentive.setEndLong(travelObj.getString("endLong"));
                oIncentive.setRate(travelObj.getString("rate"));
                oIncentive.setTotal(travelObj.getString("totalAmt"));
                oIncentive.setUsrName(travelObj.getString("usrId"));

                lib.getAllIncentive().add(oIncentive);

            }

        } catch (Exception e) {

            System.out.println("tracer failed get travel  parse " + result);

        }
    }

}
