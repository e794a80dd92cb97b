/*
 * Sends abuse reports about shared items to the share service, and maps reason indexes to reason
 * keys. reportAbuse builds the endpoint URL on the calling thread. An AsyncTask then builds a JSON
 * body and POSTs it off the main thread, and back on the main thread it shows a toast and tells
 * the current listener. The HTTP status from postReport flows back through buildAndSendReport to
 * onPostExecute, which treats only 200 and 202 as success. The listener field is read when a
 * report finishes, not when it is sent.
 */
package com.bridato.syncdrive.android.ui.report.abuse;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.auth.AuthenticationManager;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Inject;

import org.json.JSONObject;

public class ReportAbuseManager {

    final Context context;

    private final Log log;

    private final PreferencesEndPoint preferencesEndPoint;

    private final ApiConfigManager apiConfigManager;

    final AuthenticationManager authenticationManager;

    /**
     * Set by every reportAbuse call; it stays empty until the first one.
     */
    String reportUri = "";

    /**
     * May be null, in which case postReport sends no client platform, identifier or User-Agent
     * headers.
     */
    Client client;

    @Inject
    protected DataCollectionWrapper mDataCollectionWrapper;

    /**
     * All other dependencies arrive as constructor parameters; mDataCollectionWrapper is not among
     * them and is not set here.
     */
    @Inject
    public ReportAbuseManager(Context context, Log log, PreferencesEndPoint preferencesEndPoint,
                              AuthenticationManager authenticationManager, ApiConfigManager apiConfigManager,
                              Client client) {
        super();
        this.context = context;
        this.log = log;
        this.preferencesEndPoint = preferencesEndPoint;
        this.authenticationManager = authenticationManager;
        this.apiConfigManager = apiConfigManager;
        this.client = client;
    }

    ReportAbuseListener listener;

    /**
     * Told of the outcome of the reports sent from now on; null for none.
     */
    public final void setReportAbuseListener(ReportAbuseListener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once, because the report is sent in the background; the outcome arrives only
     * through the toast and the listener. The six strings become the JSON fields of the same
     * names. The reason string is put in as given, and getReasonKey yields keys such as "spam".
     */
    public void reportAbuse(String originatorUserUid,
                            String itemName,
                            String reason,
                            String customReason,
                            String message,
                            String itemLink) {
        // The endpoint is the cloud-share service address with "reportabuse" appended.
        // reportUri keeps the last one used.
        String reportSrvUri = apiConfigManager.getShareServiceUrl() + "reportabuse";
        reportUri = reportSrvUri;
        if (!reportSrvUri.isEmpty()) {
            // doInBackground runs on a worker thread, while onPostExecute runs on the main thread,
            // where the Toasts are shown.
            AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... values) {
                    return buildAndSendReport();
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // 200 and 202 (the answers postReport accepts) show the success text oT. Every
                    // other value, including 500 and -1, shows oU.
                    if (result == HttpURLConnection.HTTP_OK || result == HttpURLConnection.HTTP_ACCEPTED) {
                        Toast.makeText(context.getApplicationContext(),
                                R.string.oT,
                                Toast.LENGTH_LONG).show();

                        if (null != listener) {
                            listener.onReportSent(context.getResources().getString(R.string.oT));
                        }
                    } else {
                        Toast.makeText(context.getApplicationContext(),
                                R.string.oU,
                                Toast.LENGTH_LONG).show();
                        if (null != listener) {
                            listener.onReportFailed(context.getResources().getString(R.string.oU));
                        }
                    }
                    super.onPostExecute(result);
                }

                private Integer buildAndSendReport() {
                    // Stays 500 if anything fails before postReport is reached, such as reading
                    // the token or building the JSON, so the caller shows the failure text.
                    Integer result = HttpURLConnection.HTTP_INTERNAL_ERROR;
                    try {
                        String reportRequest;

                        String androidId = Settings.Secure
                                .getString(context.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                        if (androidId == null) {
                            androidId = "AndroidIdUnknown";
                        }

                        String token = authenticationManager.getAccessToken();
                        // JSONObject.put with a null value removes the key, so a null argument
                        // leaves that field out of the body.
                        reportRequest = new JSONObject()
                                .put("originatorUserUid", originatorUserUid)
                                .put("reason", reason)
                                .put("customReason", customReason)
                                .put("message", message)
                                .put("itemName", itemName)
                                .put("itemLink", itemLink)
                                .toString();
                        result = postReport(reportSrvUri, reportRequest, token);
                    } catch (Exception e) {
                        e.getMessage();
                        if (null != listener) {
                            e.getMessage();
                        }
                    }
                    return result;
                }

                // Returns the status code the server answered with, even when it is not 200 or
                // 202: status is set before the check throws, and the catch keeps it. For example,
                // a 404 reply returns 404 and onPostExecute shows oU. A return of -1 means no
                // answer was read, as when the URL is malformed or the connection times out.
                private int postReport(String toUri, String jsonData, String accessToken) {
                    HttpURLConnection connection = null;
                    int status = -1;
                    try {
                        // The body length in bytes is needed for fixed-length streaming, and
                        // exactly that many bytes must then be written.
                        int contentLength = jsonData.getBytes().length;
                        HttpURLConnection conx;

                        URL url = new URL(toUri);
                        conx = (HttpURLConnection) url.openConnection();

                        // Both connecting and reading get 10 seconds each. A timeout lands in the
                        // catch below and leaves status at -1.
                        conx.setConnectTimeout(10 * 1000);
                        conx.setReadTimeout(10 * 1000);
                        conx.setRequestMethod("POST");
                        conx.setDoInput(true);
                        conx.setDoOutput(true);
                        conx.setUseCaches(false);
                        conx.setRequestProperty("Content-Type",
                                "application/vnd.bridato.msg-1.0+json");
                        // The access token is sent as NWB token="<token>" authVersion="1.0".
                        conx.setRequestProperty(
                                "Authorization",
                                String.format("NWB token=\"%s\" authVersion=\"1.0\"",
                                        accessToken));

                        if (client != null) {
                            String clientPlatform = client.getPlatform();
                            // Empty platform or identifier values are left out, but the User-Agent
                            // is set to whatever client returns.
                            if (!TextUtils.isEmpty(clientPlatform)) {
                                conx.setRequestProperty("X-Client-Platform", clientPlatform);
                            }
                            String clientIdentifier = client.getIdentifier();
                            if (!TextUtils.isEmpty(clientIdentifier)) {
                                conx.setRequestProperty("X-Client-Identifier", clientIdentifier);
                            }
                            conx.setRequestProperty("User-Agent", client.getUserAgent());
                        }
                        // Streams the body without buffering it and sends a Content-Length of
                        // contentLength.
                        conx.setFixedLengthStreamingMode(contentLength);
                        // the connection is disconnected once it has been fully set up
                        connection = conx;

                        // [S] reportRequest
                        BufferedWriter writer = null;
                        // The writer is closed even if writing fails, which also closes the
                        // connection's output stream.
                        try {
                            writer = new BufferedWriter(
                                    new OutputStreamWriter(conx.getOutputStream(), "UTF-8"));
                            writer.write(jsonData);
                            writer.flush();
                        } finally {
                            if (writer != null) {
                                writer.close();
                            }
                        }
                        // [E] reportRequest

                        // [S]: Process the response
                        status = conx.getResponseCode();
                        // Any status other than 200 or 202 throws into the catch, so only those
                        // two reach the switch; status already holds the code, and that code is
                        // what gets returned.
                        if (status != HttpURLConnection.HTTP_OK
                                && status != HttpURLConnection.HTTP_ACCEPTED) {
                            throw new Exception("Report Abuse API response is " + status
                                    + " that is not OK!");
                        } else {
                            // The message is built for both accepted statuses: 200 appends a fixed
                            // text, and 202 appends the string oT.
                            StringBuilder logResponse = new StringBuilder(
                                    "\n Response received: \n");
                            switch (status) {
                                case HttpURLConnection.HTTP_OK:
                                    logResponse
                                            .append("Report Abuse response status code OK");
                                    break;
                                case HttpURLConnection.HTTP_CREATED:
                                    logResponse
                                            .append("Report Abuse response status code Data ADDED");
                                    break;
                                case HttpURLConnection.HTTP_UNAVAILABLE:
                                    logResponse
                                            .append("Report Abuse response status code service not available");
                                    break;
                                case HttpURLConnection.HTTP_ACCEPTED:
                                    logResponse
                                            .append(context.getString(R.string.oT));
                                    break;
                                case HttpURLConnection.HTTP_BAD_REQUEST:
                                    logResponse
                                            .append("Report Abuse response status code bad request");
                                    break;
                                case HttpURLConnection.HTTP_UNAUTHORIZED:
                                    logResponse
                                            .append("Report Abuse response status code unauthorized");
                                    break;
                                default:
                                    logResponse
                                            .append("Report Abuse response status code UNKNOWN - ")
                                            .append(status);
                            }
                        }
                        // [E]: Process the response
                    } catch (Exception e) {
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return status;
                }
            };
            // Starts the task on AsyncTask's default executor. The three nulls become the values
            // array passed to doInBackground, which does not read it.
            task.execute(null, null, null);
        }

    }

    public final String getReasonKey(int reasonId) {

        String reason;

        context.getResources().getStringArray(R.array.r);

        switch (reasonId) {
            case 0:
                reason = "spam";
                break;
            case 1:
                reason = "copyright-infringement";
                break;
            case 2:
                reason = "violent-content";
                break;
            case 3:
                reason = "sexual-content";
                break;
            default:
                reason = "other";
                break;
        }
        return reason;
    }

}
