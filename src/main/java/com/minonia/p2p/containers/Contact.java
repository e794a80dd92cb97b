package com.minonia.p2p.containers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact record received from a peer, kept as its key/value members.
 */
public class Contact extends NpValues {

	public Contact() {
		super();
	}

	public Contact(JSONObject json) throws JSONException {
		super(json);
	}
}
