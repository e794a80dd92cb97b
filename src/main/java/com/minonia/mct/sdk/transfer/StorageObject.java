package com.minonia.mct.sdk.transfer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file or folder of a RemoteStorageManager. Its JSON form (with a "jsonType" key) is what the
 * transfer cache stores and what RemoteStorageManager.createStorageObject reads back.
 */
public abstract class StorageObject {

    /** Key of the type marker in the JSON form. */
    public static final String JSON_TYPE = "jsonType";

    /**
     * @return the identity of the object in its storage (its full path)
     */
    public abstract String getId();

    public abstract JSONObject getJson() throws JSONException;
}
