/*
 * Holds an immutable description of one alternate rendition of a media item (dimensions, MIME
 * type, byte size, URL and owning repository). getInputStream opens the URL with an access token
 * taken from the SDK's authentication manager, and if reading fails once it retries with another
 * repository's token.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PDAlternateContent implements IPDAlternateContent {

    // ================================== Members ================================================

    private final int    mWidth;
    private final int    mHeight;
    private final String mMimeType;
    private final long   mSize;
    private final String mUrl;
    private final String mRepository;

    // ================================== constructor ================================================

    public PDAlternateContent(int width, int height, String mimeType, long size, String url, String repository) {
        mWidth = width;
        mHeight = height;
        mMimeType = mimeType;
        mSize = size;
        mUrl = url;
        mRepository = repository;
    }

    // ================================== public ================================================

    @Override
    public String toString() {
        // The repository is left out of the text.
        return String.format("<ALT.CONTENT> w=%d h=%d mime=%s size=%d url=%s", mWidth, mHeight, mMimeType, mSize, mUrl);
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public InputStream getInputStream() throws PDStorageManagerException, IOException {
        URL url = new URL(mUrl);
        URLConnection uc = url.openConnection();

        // The cast requires the SDK's authentication manager to implement
        // IAuthenticationManagerEx; otherwise a ClassCastException is thrown. The token is the one
        // for this content's own repository.
        IAuthenticationManagerEx authMng = (IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager();
        String authToken = authMng.getAccessToken(mRepository);
        // A null or empty token stops here, before any request is sent.
        if (TextUtils.isEmpty(authToken)) {
            throw new PDStorageManagerException("No authentication token available for this content.");
        }
        uc.addRequestProperty("Authorization", "NWB token=\"" + authToken + "\" authVersion=\"1.0\"");
        // A failure to connect propagates as IOException; only a failure to read the response
        // leads to the retry below.
        uc.connect();
        InputStream raw;
        try {
            // Any exception while opening the response triggers exactly one retry. A fresh
            // connection is needed because a connected URLConnection accepts no new request
            // properties, and a failure on the retry propagates to the caller.
            raw = uc.getInputStream();
        } catch (Exception e) {
            // retry with the token of repository "1"
            uc = url.openConnection();
            authToken = authMng.getAccessToken("1");
            if (TextUtils.isEmpty(authToken)) {
                throw new PDStorageManagerException("No authentication token available for this content.");
            }
            uc.addRequestProperty("Authorization", "NWB token=\"" + authToken + "\" authVersion=\"1.0\"");
            raw = uc.getInputStream();
        }
        // The caller owns the returned stream and must close it.
        return new BufferedInputStream(raw);
    }

}
