package com.minonia.p2p.containers;

import com.minonia.p2p.helpers.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A map of String values keyed by a String value.
 * Includes perfunctory convenience methods.
 */
public abstract class NpValues {
	/**
	 * Every value is stored as a string. The typed getters parse it back on each read.
	 */
	protected final Map<String, String> values;	
	
	public NpValues() {
		this.values = new HashMap<String, String>();
	}
	

	public NpValues(JSONObject aJson) throws JSONException {
		// The map must exist before load() fills it.
		this();
		
		load(aJson);
	}		

	/**
	 * Gets the values Map.
	 * @return the values Map.
	 */
	public final Map<String, String> getValues() {
		return values;
	}

	/**
	 * Gets a value from the internal map.
	 * @param aKey key of the value to find.
	 * @return the String value or "" if the key does not exist.
	 */
	public final String getString(String aKey) {
		return values.containsKey(aKey) ? values.get(aKey) : "";
	}
	
	/**
	 * Parses aKey's value in the internal map to a java.util.Date and formats it again as a string.
	 * @param aKey key of the value to convert to a date.
	 * @return the formatted date or "" if the value is not a date or does not exist.
	 */
	public final String getDate(String aKey) {
		String lReturn =  "";
		if (values.containsKey(aKey)) {
			Date lDate = Utils.parseDate(getString(aKey));
			if (lDate != null) {
				lReturn = Utils.formatDisplayDate(lDate);
			}
		}
		return lReturn;
	}
	

	/**
	 * Puts a String value in the internal map; null is stored as "".
	 * @param aKey key of the value to store.
	 * @param aValue value to store for the given key.
	 */
	public final void putString(String aKey, String aValue) {
		values.put(aKey, (aValue == null) ? "" : aValue );
	}

	/**
	 * Puts an int value in the internal map.
	 */
	public final void putInt(String aKey, int aValue) {
		values.put(aKey, String.valueOf(aValue));
	}

	/**
	 * Puts a long value in the internal map.
	 */
	public final void putLong(String aKey, long aValue) {
		values.put(aKey, String.valueOf(aValue));
	}

	
	/**
	 * Returns -1 when the key is missing or its value is not an integer. A stored -1 reads the
	 * same as a missing key.
	 */
	public final int getInt(String aKey) {
		String value = getString(aKey);
		int lRet = -1;
		if (aKey != null) {
			try {
				lRet = Integer.parseInt(value);
			} catch (Exception e) { } 
		}
		return lRet;
	}
	
	/**
	 * Puts a Date value in the internal map as a formatted string.
	 * @param aKey Key/name of the value.
	 * @param aDate date value.
	 */
	protected final void putDate(String aKey, Date aDate) {
		putString(aKey, Utils.formatDate(aDate));
	}
	
	public final byte[] getBytes(String aKey) {
		String lValue = getString(aKey);
		// Base64 output is ASCII, so the platform default charset does not change the bytes.
		return Base64.decodeBase64(lValue.getBytes());
	}
	
	/**
	 * Puts a byte[] value in the internal map as a base64 string.
	 * @param aKey Key/name of the value.
	 * @param aBytes Byte array to be stored.
	 */
	protected final void putBytes(String aKey, byte[] aBytes) {
		String lValue = new String(Base64.encodeBase64(aBytes));
		putString(aKey, lValue);
	}

	/**
	 * Puts a boolean value in the internal map as 1 or 0.
	 * @param aKey key/name of the value.
	 * @param aValue boolean value to be stored.
	 */
	public final void putBoolean(String aKey, boolean aValue) {
		// Stored as "1" or "0". isAppCrashed reads a flag like this through getInt and treats any
		// non-zero value as true.
		this.putInt(aKey, aValue ? 1 : 0);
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
	
	/**
	 * @return A JSONObject containing key/value properties.
	 */
	public JSONObject toJson() throws JSONException{
		// Every value goes out as a JSON string, so an int 5 appears as "5".
		return new JSONObject(values);
	}
	
	/**
	 * Loads an internal map by enumerating another JSONObject values (e.g. aJson).
	 * @param aJson properties to be copied into the internal 
	 * values map.
	 */
	protected void load(JSONObject aJson) throws JSONException {
		// Keys from aJson overwrite matching entries. Entries not in aJson are kept, because the
		// map is not cleared first.
		@SuppressWarnings("unchecked")
		Iterator<String> lKeys = aJson.keys();
		while (lKeys.hasNext()){
			String lKey = lKeys.next().toString();
			values.put(lKey, aJson.getString(lKey));
		}
	}
	
	/**
	 * Clears the internal key value map.
	 */
	public void clear() {
		values.clear();
	}
}
