/*
 * Adapts an Apache response to the platform HttpResponse. Status and headers are read straight
 * from it, while the body is opened lazily on the first getInputStream call and cached, so later
 * calls return the same stream. release closes that stream and clears the cache.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.HttpResponse;
import com.bridato.lcc.platform.KeyValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * An Apache response as the REST layer reads it; a gzip-encoded body is unpacked.
 */
class AndroidHttpResponse implements HttpResponse {

    private final org.apache.http.HttpResponse response;
    /**
     * Null until the body is first opened, and again after release.
     */
    private InputStream stream;

    AndroidHttpResponse(org.apache.http.HttpResponse response) {
        this.response = response;
    }

    @Override
    public int getStatusCode() {
        return response.getStatusLine().getStatusCode();
    }

    @Override
    public KeyValuePair[] getHeaders() {
        // Headers are copied in the order received, repeated names stay as separate pairs, and a
        // response without headers gives an empty array.
        Header[] headers = response.getAllHeaders();
        KeyValuePair[] pairs = new KeyValuePair[headers.length];
        for (int i = 0; i < headers.length; i++) {
            pairs[i] = new KeyValuePair(headers[i].getName(), headers[i].getValue());
        }
        return pairs;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (stream == null) {
            HttpEntity entity = response.getEntity();
            // No entity yields null and leaves stream unset, so the next call looks again.
            if (entity == null) {
                return null;
            }
            stream = entity.getContent();
            Header encoding = entity.getContentEncoding();
            // The match ignores case and works on substrings, so "GZIP" and "x-gzip" also unpack;
            // GZIPInputStream reads the gzip header at once and throws IOException if it is
            // malformed.
            if (stream != null && encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
                stream = new GZIPInputStream(stream);
            }
        }
        return stream;
    }

    /** Closes the body stream, once the callback has read what it needs. */
    void release() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // already closed by the reader
            }
            // Clearing the field makes a later getInputStream ask the entity for its content again
            // instead of handing out a closed stream.
            stream = null;
        }
    }
}
