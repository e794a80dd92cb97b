/*
 * Picasso downloader that reads content:, file: and android.resource: addresses through the
 * ContentResolver and fetches any other address over HTTP, adding the signed-in user's token when
 * there is one. Results come back as streams marked as not loaded from a cache. The token store is
 * created lazily on the first web request and shared by all later ones.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.minonia.auth.AuthenticationStorage;
import com.minonia.util.LogImpl;
import com.squareup.picasso.Downloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picasso downloader of the contact pictures shown with shares: device pictures (content: and
 * file: addresses) are read from the device, web ones are fetched with the signed-in user's token.
 */
public class WSGHttpImageDownloader implements Downloader {

    private static final int TIMEOUT = 20000;

    private final Context context;

    private AuthenticationStorage authenticationStorage;

    public WSGHttpImageDownloader(Context context) {
        // The application context is kept instead of the given one, so a long-lived downloader
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            // A null stream from the resolver is turned into an IOException so Picasso treats it
            // as a failed load.
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("no picture at " + uri);
            }
            return new Response(in, false);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // An empty or null token sends the request without an Authorization header.
        String token = token();
        if (!TextUtils.isEmpty(token)) {
            connection.setRequestProperty("Authorization", "NWB token=\"" + token + "\" authVersion=\"1.0\"");
        }
        // Any status of 300 or above, for example 401 or 404, fails the load; the connection is
        // disconnected before the ResponseException carries the code to Picasso.
        int status = connection.getResponseCode();
        if (status >= 300) {
            connection.disconnect();
            throw new Downloader.ResponseException(status + " " + connection.getResponseMessage(), networkPolicy, status);
        }
        // The content length is -1 when the server sends none.
        return new Response(connection.getInputStream(), false, connection.getContentLength());
    }

    /**
     * Synchronized so parallel loads create only one AuthenticationStorage.
     */
    private synchronized String token() {
        if (authenticationStorage == null) {
            authenticationStorage = new AuthenticationStorage(context, new LogImpl(), true);
        }
        return authenticationStorage.getToken();
    }

    @Override
    public void shutdown() {
    }
}
