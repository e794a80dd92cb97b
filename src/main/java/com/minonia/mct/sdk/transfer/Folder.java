/*
 * Holds a storage folder as its path plus the children added to it. The path is its id, and only
 * the path goes into the JSON form, so children added with addObject are lost when a folder is
 * rebuilt from JSON.
 */
package com.minonia.mct.sdk.transfer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A folder of a storage with the files and subfolders a listing found in it.
 */
public class Folder extends StorageObject {

    private final String path;
    /**
     * Starts empty; addObject appends in call order and keeps duplicates.
     */
    private final ArrayList<StorageObject> objects = new ArrayList<StorageObject>();

    public Folder(String path) {
        this.path = path;
    }

    @Override
    public String getId() {
        return path;
    }

    public final String getPath() {
        return path;
    }

    public final void addObject(StorageObject object) {
        objects.add(object);
    }

    /**
     * Returns the field itself, not a copy, so changes made by the caller show in this folder.
     */
    public final ArrayList<StorageObject> getObjects() {
        return objects;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_TYPE, "FOLDER");
        json.put("path", path);
        return json;
    }
}
