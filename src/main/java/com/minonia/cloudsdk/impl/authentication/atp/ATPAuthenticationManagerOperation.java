/*
 * Shared AsyncTask base for the ATP operations; its own doInBackground does nothing.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import android.os.AsyncTask;

public class ATPAuthenticationManagerOperation extends AsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(String... params) {
        return null;
    }
}
