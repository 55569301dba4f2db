/*
 * Uploads the whole shared sample list as one JSON array. onPreExecute first stamps every sample
 * with the travel record's current travelId; then doInBackground posts the list and returns 200 on
 * success or 0 otherwise. The reply body is only logged, and the list is left as it is after the
 * upload.
 */
package com.torvalio.mmt.liebher.Service;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvalio.mmt.liebher.Model.Liebherr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AddSample extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... uri) {
        // 0 covers both non-200 statuses and exceptions, so the returned value does not tell them
        // apart.
        int result = 0;

        BufferedReader reader = null;
        try {
            Liebherr liebherr = Liebherr.getInstance();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api2.example/api/Trip");
            Gson gson = new GsonBuilder().disableHtmlEscaping().    create();
            // Serialized after the trip ids are stamped, since AsyncTask runs onPreExecute before
            // doInBackground.
            StringEntity input = new StringEntity(gson.toJson(liebherr.getSampleList()));
            httppost.setEntity(input);
            httppost.setHeader("Content-Type", "application/json");

            HttpResponse response = httpclient.execute(httppost);

            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line = reader.readLine();
            int responseNo = response.getStatusLine().getStatusCode();
            System.out.println("alex add sample response " +  line + " res " + responseNo);
            if(responseNo == 200)
            {
                result = 200;
            }
        }
        catch(Exception e){
            System.out.println("alex"+ e);
            e.printStackTrace();
            System.out.println("alex"+ " exception occurred ");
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
    protected void onPreExecute() {
        // Runs in execute(), so the samples get the uploaded trip's id before the callers replace
        // that trip with a fresh one.
        Liebherr liebherr = Liebherr.getInstance();
        // An empty list leaves nothing to stamp, and Gson then posts an empty JSON array.
        for (int itr=0; itr<liebherr.getSampleList().size(); itr++){
            liebherr.getSampleList().get(itr).setTripId(liebherr.getTravelDetails().getTravelId());
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Does nothing for any result, so the list stays unchanged whether or not the post
        // succeeded.
        if(result == 200)
        {

        }
    }
}
