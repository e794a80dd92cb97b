package com.bridato.syncdrive.android.ui.nab.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the task that downloads the configuration (global, carrier and client parts, from the
 * configuration service) for the splash screen. The task tells its handler the outcome:
 * MESSAGE_DOWNLOAD_DONE with a null obj, or with the exception when the download failed.
 */
@Singleton
public class DownloadGlobalConfigTaskFactory {

    public static final int MESSAGE_DOWNLOAD_DONE = 0x4e41;

    static final String TAG = "DownloadGlobalConfigTask";

    private final ApiConfigUpdater apiConfigUpdater;

    private final Log log;

    @Inject
    public DownloadGlobalConfigTaskFactory(ApiConfigUpdater apiConfigUpdater, Log log) {
        this.apiConfigUpdater = apiConfigUpdater;
        this.log = log;
    }

    public AsyncTask<Void, Void, Exception> newDownloadGlobalConfigTask(final Handler handler) {
        return new AsyncTask<Void, Void, Exception>() {

            @Override
            protected Exception doInBackground(Void... params) {
                if (apiConfigUpdater.refreshConfig()) {
                    return null;
                }
                log.w(TAG, "the configuration could not be downloaded");
                return new Exception("the configuration could not be downloaded");
            }

            @Override
            protected void onPostExecute(Exception exception) {
                Message message = handler.obtainMessage(MESSAGE_DOWNLOAD_DONE, exception);
                handler.sendMessage(message);
            }
        };
    }
}
