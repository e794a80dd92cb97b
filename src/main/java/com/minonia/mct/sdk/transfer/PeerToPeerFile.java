/*
 * Ties a file path to the peer inventory Item it came from. The size is taken from the item, and
 * the item is stored in the JSON under "item", so a file rebuilt from JSON keeps it.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.p2p.containers.Item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file of the peer phone's inventory, with the inventory item it stands for.
 */
public class PeerToPeerFile extends File {

    public final Item item;

    public PeerToPeerFile(Item item, String path) {
        super(path);
        this.item = item;
        // The size comes from the item, not from a file on disk.
        setSize(item.getSize());
    }

    public PeerToPeerFile(JSONObject json) throws JSONException {
        super(json);
        this.item = new Item(json.getJSONObject("item"));
    }

    @Override
    protected String getJsonType() {
        // Lets the JSON form tell this type apart from a plain File ("FILE").
        return "P2PFILE";
    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject json = super.getJson();
        json.put("item", item.toJson());
        return json;
    }
}
