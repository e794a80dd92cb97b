package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.transfer.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file of the cloud listing, with the address of its metadata, its checksum and the address its
 * content is downloaded from.
 */
public class CloudFile extends File {

    private final String fileUrl;
    private final String checksum;
    private final String contentUrl;

    public CloudFile(String path, String fileUrl, String checksum, String contentUrl, long size) {
        super(path);
        this.fileUrl = fileUrl;
        this.checksum = checksum;
        this.contentUrl = contentUrl;
        setSize(size);
    }

    public CloudFile(JSONObject json) throws JSONException {
        super(json);
        this.fileUrl = json.optString("fileUrl", null);
        this.checksum = json.optString("checksum", null);
        this.contentUrl = json.optString("contentUrl", null);
    }

    /**
     * @return the address the content is downloaded from
     */
    public final String getUrl() {
        return contentUrl;
    }

    public final String getFileUrl() {
        return fileUrl;
    }

    public final String getChecksum() {
        return checksum;
    }

    @Override
    protected String getJsonType() {
        return "CLOUDFILE";
    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject json = super.getJson();
        json.put("fileUrl", fileUrl);
        json.put("checksum", checksum);
        json.put("contentUrl", contentUrl);
        return json;
    }
}
