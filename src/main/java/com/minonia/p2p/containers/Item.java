/*
 * Holds one item's id, path, mime type, status, size, modification date, drm flag and count, and
 * converts it to and from JSON. The public constructors and the JSON constructor all feed the
 * private full constructor, supplying defaults for values they do not take.
 */
package com.minonia.p2p.containers;

import com.minonia.p2p.helpers.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Item implements IJSONConstants {
	
	private String id;
	private long size;
	private String mimetype;
	private String path;
	private String status;	
	private int flags; 
	Date modified;
	private boolean drm;

	private int count;
	
	/**
	 * Uses no mime type, drm false and the current time as the modification date.
	 */
	public Item(String id, String path, String status, long size, int count) {
		this(id, path, null, status, size, new Date(), false, count);
	}

	/**
	 * Sets drm to false and count to 0.
	 */
	public Item(String id, String path, String mimetype, String status, long size, Date modified) {
		this(id, path, mimetype, status, size, modified, false, 0);
	}
	
	private Item(String id, String path, String mimetype, String status, long size, Date modified, boolean drm, int count) {
		this.id = id;
		this.path = path;
		this.mimetype = mimetype;
		this.status = status;
		this.size = size;
		this.modified = modified;
		this.drm = drm;
		this.count =  count;
	}
	
	public final void setId(String id) {
		this.id = id;
	}

	/**
	 * id, path and size are required, so a missing one throws JSONException. The other keys fall
	 * back to mimetype null, status "pending", modified now, drm false and count 0. drm is true
	 * only for the string "true" in any case, e.g. "TRUE".
	 */
	public Item(JSONObject aJson) throws JSONException {
		this(
			aJson.getString("id"),
			aJson.getString("path"),
			aJson.has("mimetype") ? aJson.getString("mimetype") : null, 
			aJson.has("status") ? aJson.getString("status") : "pending",
			aJson.getLong("size"),
			aJson.has("modified") ? Utils.parseDate(aJson.getString("modified")) : new Date(),
			aJson.has("drm") ? aJson.getString("drm").toLowerCase().equals("true") : false,
			aJson.has("count") ? aJson.getInt("count") : 0
		);
	}	
	
	/**
	 * Writes every field except flags; drm goes out as the string "true" or "false", which the
	 * JSON constructor reads back. A null mimetype leaves the key out, which that constructor
	 * again reads as null.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject lJson = new JSONObject();
		lJson.put("id", id);
		lJson.put("size", size);
		lJson.put("mimetype", mimetype);
		lJson.put("path", path);
		lJson.put("status", status);
		lJson.put("modified", Utils.formatDate(modified));
		lJson.put("drm", drm ? "true" : "false");
		lJson.put("count", count);
		return lJson;
	}

	@Override
	public String toString() {
		String lReturn;
		try {
			lReturn = toJson().toString();
		} catch (JSONException e) {
			lReturn = super.toString();
		}
		return lReturn;
	}

	public final String getId() {
		return id;
	}

	public final String getPath() {
		return path;
	}
	
	public final void setPath(String aPath) {
		path = aPath;
	}
	
	public final String getMimetype() {
		return mimetype;
	}

	public final String getStatus() {
		return status;
	}

	public final int getFlags() {
		return flags;
	}

	public final long getSize() {
		return size;
	}


	public final Date getModified() {
		return modified;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}
	
}
