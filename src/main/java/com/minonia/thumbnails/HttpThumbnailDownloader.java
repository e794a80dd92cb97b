package com.minonia.thumbnails;

import com.minonia.android.transport.TransportException;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$Downloader;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Downloads thumbnails over HTTP with the app's transport (transport.http.HttpRequest), which signs
 * each request with the signed-in user's authorization. The key is the thumbnail's address.
 */
@Singleton
public class HttpThumbnailDownloader implements ThumbnailCacheManager$Downloader {

    private static final String TAG = "HttpThumbnailDownloader";

    private final HttpRequest httpRequest;
    private final Log log;

    @Inject
    public HttpThumbnailDownloader(HttpRequest httpRequest, Log log) {
        this.httpRequest = httpRequest;
        this.log = log;
    }

    /**
     * @return the body of a 200 reply (read into memory), or null when the server has no
     *         thumbnail there (any other reply)
     * @throws UncheckedIOException when the server can't be reached (not when the CloudSDK is not
     *             set up yet: that is a refusal)
     */
    @Override
    public InputStream download(String key) {
        HttpResponseData response;
        try {
            response = httpRequest.get(new HttpRequestData(key));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (TransportException e) {
            if ("err_conn".equals(e.getCode()) && e.getException() != null) {
                throw new UncheckedIOException(new IOException(e.getMessage(), e));
            }
            log.w(TAG, "thumbnail ", key, " refused: ", e.getCode(), " ", e.getMessage());
            return null;
        }
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            log.d(TAG, "no thumbnail at ", key, ": ", response.getStatusCode());
            httpRequest.release(response);
            return null;
        }
        return response.getInputStream();
    }
}
