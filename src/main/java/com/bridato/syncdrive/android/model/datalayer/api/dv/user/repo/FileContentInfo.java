package com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo;

import com.minonia.cloudsdk.utils.ContentType;

import java.io.InputStream;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Downloaded content of a file: its name, type and size, the stream to read it from, the
 * connection that stream belongs to (null when the content is a local file) and its MD5.
 */
public class FileContentInfo {

    private final String name;
    private final ContentType contentType;
    private InputStream inputStream;
    private HttpRequestBase connection;
    private String md5;

    public FileContentInfo(String name, ContentType contentType) {
        this.name = name;
        this.contentType = contentType;
    }

    public final String getName() {
        return name;
    }

    public final ContentType getContentType() {
        return contentType;
    }

    public final InputStream getInputStream() {
        return inputStream;
    }

    public final void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public final void setConnection(HttpRequestBase connection) {
        this.connection = connection;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }
}
