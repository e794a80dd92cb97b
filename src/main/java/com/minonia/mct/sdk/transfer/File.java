package com.minonia.mct.sdk.transfer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file of a storage, named by its path. Once transferred, the path is the local copy's path.
 */
public class File extends StorageObject {

    private final String path;
    private long size;

    public File(String path) {
        this.path = path;
    }

    /**
     * Reads the path and size written by {@link #getJson()}.
     */
    protected File(JSONObject json) throws JSONException {
        this.path = json.getString("path");
        this.size = json.optLong("size", 0L);
    }

    @Override
    public String getId() {
        return path;
    }

    public final String getPath() {
        return path;
    }

    public final String getLocalPath() {
        return path;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    /**
     * @return the value stored under {@link StorageObject#JSON_TYPE}
     */
    protected String getJsonType() {
        return "FILE";
    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_TYPE, getJsonType());
        json.put("path", path);
        json.put("size", size);
        return json;
    }

    @Override
    public String toString() {
        return path;
    }
}
