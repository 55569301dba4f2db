/*
 * Posts the shared user as JSON. On HTTP 200 it overwrites the user's id, name, mobile, email and
 * rate with the server's reply, then copies the id and rate into the travel record so a later
 * travel upload carries them. doInBackground returns the raw status code, or 0 when the request or
 * the reading throws.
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
import org.json.JSONObject;

public class AddNewUser extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... uri) {
        int result = 0;

        BufferedReader reader = null;
        try {
            Liebherr liebherr = Liebherr.getInstance();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://backend.example:9000/app/api/AddUser");
            Gson gson = new GsonBuilder().disableHtmlEscaping().    create();
            StringEntity input = new StringEntity(gson.toJson(liebherr.getUserDetails()), "UTF-8");
            httppost.setEntity(input);
            httppost.setHeader("Content-Type", "application/json");

            HttpResponse response = httpclient.execute(httppost);

            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // Only the first line of the body is read and parsed.
            String line = reader.readLine();
            int responseNo = response.getStatusLine().getStatusCode();
            System.out.println("alex add sample response " +  line + " res " + responseNo);
            // Set before parsing, so any status, not just 200, reaches onPostExecute. A parse
            // failure does not change it, because parseResult catches its own exceptions.
            result = responseNo;
            if(responseNo == 200)
            {
                parseResult(line);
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
    protected void onPostExecute(Integer result) {
        // Does nothing for any result; the outcome is visible only through the singleton fields
        // that parseResult updated.
        if(result == 200)
        {
        }
    }

    private void parseResult(String result) {
        try {
            Liebherr liebherr = Liebherr.getInstance();
            JSONObject jsonObj  = new JSONObject(result);
            // Fields are set one key at a time. If a later key is missing, the JSONException stops
            // the updates there, and the earlier fields keep their new values.
            liebherr.getUserDetails().setUsrId(jsonObj.getString("usrId"));
            liebherr.getUserDetails().setUsrName(jsonObj.getString("usrName"));
            liebherr.getUserDetails().setUsrMobile(jsonObj.getString("usrMobile"));
            liebherr.getUserDetails().setUsrEmail(jsonObj.getString("usrEmail"));
            liebherr.getUserDetails().setRate(jsonObj.getString("rate"));

           // The travel record's usrName receives the user id, not the name, and AddNewTravel
           // sends it unchanged.
           liebherr.getTravelDetails().setUsrName(jsonObj.getString("usrId"));
            liebherr.getTravelDetails().setRate(jsonObj.getString("rate"));

        }
        catch (Exception e){
            System.out.println("alex failed add travel " +" parse " + result);
        }
    }
}
