package com.minonia.mct.sdk.transfer.dv;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Files;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Usage;
import com.minonia.util.Log;
import com.squareup.okhttp.OkHttpClient;

import java.net.Proxy;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.SimpleXMLConverter;
import retrofit.mime.MultipartTypedOutput;

/**
 * The vault requests a content transfer makes, sent through the CloudSDK's Retrofit DV interface.
 * Every request goes through the given interceptor (platform and Authorization headers).
 */
public class DvApi {

    private final Log log;
    private final com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi service;

    public DvApi(Log log, RequestInterceptor interceptor, String baseUrl, Proxy proxy) {
        this.log = log;
        OkHttpClient client = new OkHttpClient();
        if (proxy != null) {
            client.setProxy(proxy);
        }
        service = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setRequestInterceptor(interceptor)
                .setClient(new OkClient(client))
                .setConverter(new SimpleXMLConverter())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi.class);
    }

    /**
     * One page of a folder listing.
     *
     * @param page 1-based page number
     * @param count page size
     */
    public final Folder getFolder(String userUid, String repository, String path, int page, int count) {
        return service.folderGet(userUid, repository, path, null, false, null, page, count, null);
    }

    /**
     * Creates the files the multipart body describes (a "files" part plus one content part each).
     */
    public final Files createFile(String userUid, String repository, MultipartTypedOutput body) {
        return service.fileCreate(userUid, repository, null, body);
    }

    public final Usage getUsage(String userUid) {
        return service.usageGet(userUid);
    }
}
