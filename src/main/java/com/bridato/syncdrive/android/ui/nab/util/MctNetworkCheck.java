/*
 * Checks the network on a background thread using the app's own AsyncTask, which takes the Log.
 * doInBackground asks ConnectivityManager for the active network, and onPostExecute hands the
 * result to the splash screen's NetworkCheck.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity$NetworkCheck;
import com.minonia.util.Log;

/**
 * Checks off the main thread whether the device has a working network connection and tells the
 * splash screen's NetworkCheck on the main thread.
 */
public class MctNetworkCheck extends AsyncTask<Void, Void, Boolean> {

    static final String TAG = "MctNetworkCheck";

    private final Context context;

    private final NabSplashLogoActivity$NetworkCheck networkCheck;

    public MctNetworkCheck(Log log, Context context, NabSplashLogoActivity$NetworkCheck networkCheck) {
        super(log);
        this.context = context;
        this.networkCheck = networkCheck;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        boolean online = networkInfo != null && networkInfo.isConnected();
        log.d(TAG, "online: ", online);
        return online;
    }

    @Override
    protected void onPostExecute(Boolean online) {
        // Boolean.TRUE.equals turns a null result into false instead of failing on unboxing.
        networkCheck.checkNetwork(Boolean.TRUE.equals(online));
    }
}
