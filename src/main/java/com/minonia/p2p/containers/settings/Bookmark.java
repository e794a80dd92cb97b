package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark extends SettingsBase {
	/**
	 * Single-letter member names used in the bookmark's JSON. Changing one breaks reading data
	 * stored under the old name.
	 */
	public static String titleKey = "b";
	public static String urlKey = "c";
	public static String dateKey = "d";
	public static String folderKey = "f";
	public static String typeKey = "t";
	public static String visitKey = "u";
	public static String positionKey = "v";

	public Bookmark() {
		super();
	}

	/**
	 * Creates the item from its JSON object.
	 * 
	 * @param object - json object of the settings item
	 * @throws JSONException
	 */
	public Bookmark(JSONObject object) throws JSONException {
		super(object);
	}
}
