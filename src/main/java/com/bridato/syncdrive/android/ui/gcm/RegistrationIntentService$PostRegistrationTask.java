/*
 * Builds a JSON registration request for this device and posts it to the notifier server off the
 * main thread, returning an Integer outcome. doInBackground runs doRegistration, which gathers the
 * device identity and token into JSON and passes it to postRegistration. postRegistration opens
 * the connection with RegistrationHostnameVerifier attached for HTTPS, writes the body and parses
 * the reply through readResponse. An exception at either level becomes 500, and a
 * blacklisted-sender reply also rewrites the shared static senderId on RegistrationIntentService.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the GCM registration of this device to the notifier server.
 */

class RegistrationIntentService$PostRegistrationTask extends AsyncTask
{
    final RegistrationIntentService service;
    final String token;
    final String registrationUrl;

    RegistrationIntentService$PostRegistrationTask(RegistrationIntentService service, String token, String registrationUrl)
    {
        this.service = service;
        this.token = token;
        this.registrationUrl = registrationUrl;
    }
    
    @Override
    protected Object doInBackground(Object[] object)
    {
        // A result of 500 means the registration failed: the request could not be built or sent,
        // the server refused it, or the sender id was blacklisted. -1 means the server took it.
        return doRegistration();
    }
    
    private Integer doRegistration()
    {
        Integer result;
        try
        {
            // The secure Android id may be absent, so a fixed placeholder keeps deviceId non-null;
            // an id of abc gives AndroidId-abc.
            String androidId = Settings.Secure.getString(service.getApplicationContext().getContentResolver(), "android_id");
            if (androidId == null) {
                androidId = "AndroidIdUnknown";
            }
            String deviceId = "AndroidId-" + androidId;
            // Brand, model and build fingerprint joined by semicolons: brand X and model Y give
            // X;Y; followed by the fingerprint.
            String deviceInfo = Build.BRAND + ";" + Build.MODEL + ";" + Build.FINGERPRINT;
            String lcid = service.mAuthenticationStorage.getStoredDeviceId();
            // JSONObject.put can throw JSONException; that, or any exception from the stored
            // device id lookup, lands in the catch below, so the caller gets 500 instead of an
            // exception.
            result = Integer.valueOf(postRegistration(this.registrationUrl, new JSONObject().put("lcid", lcid).put("senderId", RegistrationIntentService.senderId).put("regId", this.token).put("appId", "PC_ANDROID_CLIENT").put("deviceId", deviceId).put("deviceInfo", deviceInfo).toString()));
        }
        catch (Exception ex)
        {
            result = Integer.valueOf(500);
        }
        return result;
    }
    
    private int postRegistration(String registrationUrl, String regRequest)
    {
        int result;
        String regStatus = null;
        // Starts as the current sender id, so a blacklisted reply without newSenderId writes the
        // same value back.
        String newSenderId = RegistrationIntentService.senderId;
        HttpURLConnection connection = null;
        try
        {
            // Measured in UTF-8 bytes, not characters, because fixed-length streaming mode below
            // must match the bytes written; a body containing é counts one more than its string
            // length.
            int requestBodyLength = regRequest.getBytes("UTF-8").length;
            URL url = new URL(registrationUrl);
            connection = (HttpURLConnection)url.openConnection();
            if ((connection instanceof HttpsURLConnection)) {
                ((HttpsURLConnection)connection).setHostnameVerifier(new RegistrationIntentService$PostRegistrationTask$RegistrationHostnameVerifier(this));
            }
            // Both timeouts are 10 seconds, which bounds how long the service thread waiting on
            // this task can block on an unreachable server.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setFixedLengthStreamingMode(requestBodyLength);

            DataOutputStream os = null;
            try
            {
                os = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
                os.write(regRequest.getBytes("UTF-8"));
                os.flush();
            }
            finally
            {
                if (os != null) {
                    os.close();
                }
            }
            // Any code other than 200 is thrown and caught below, giving 500.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                JSONObject response = readResponse(connection);
                // Every field is optional. A missing status leaves regStatus null, which reaches
                // the final else and still counts as accepted (-1).
                if (response.has("status")) {
                    regStatus = response.getString("status");
                }
                if (response.has("newSenderId")) {
                    newSenderId = response.getString("newSenderId");
                }
                if (response.has("regScheduleHours")) {
                    response.getInt("regScheduleHours");
                }
                if ("SUCCESS".equals(regStatus))
                {
                    result = -1;
                }
                else if ("SENDER_ID_BLACKLISTED".equals(regStatus))
                {
                    // The replacement id goes into the static field. onStartCommand reloads the id
                    // from resources, so the replacement lasts only until the next start.
                    RegistrationIntentService.senderId = newSenderId;

                    result = 500;
                    // Returning here still runs the finally block, so the connection is
                    // disconnected.
                    return result;
                }
                else if ("SENDER_ID_UNKNOWN".equals(regStatus))
                {
                    result = -1;
                }
                else
                {
                    result = -1;
                }
            }
            else
            {
                throw new Exception("Registration Server response is " + responseCode + " that is not OK!");
            }
        }
        catch (Exception ex)
        {
            // Network, HTTP and JSON errors are failures.
            result = 500;
        }
        finally
        {
            // connection stays null if the URL is malformed or cannot be opened, and disconnect is
            // then skipped.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
    
    private JSONObject readResponse(HttpURLConnection connection)
            throws IOException, JSONException
    {
        BufferedInputStream bis = null;
        try
        {
            // The input stream is read only after a 200, so an error body is never parsed here.
            bis = new BufferedInputStream(connection.getInputStream());
            // The InputStreamReader decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
            String line = null;
            StringBuilder urlResponseBuf = new StringBuilder();
            // Lines are joined without their line breaks, which JSON tolerates where the breaks
            // are only whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                urlResponseBuf.append(line);
            }
            JSONObject result = new JSONObject(urlResponseBuf.toString());
            return result;
        }
        finally
        {
            if (bis != null) {
                bis.close();
            }
        }
    }
}
