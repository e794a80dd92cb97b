package com.minonia.p2p.containers.datacollector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of a data-collector record: the operator, origin and session id every record carries,
 * written as "opco", "origin" and "session_id". Subclasses read their own members in fromJson,
 * which the JSON constructor calls after the common ones are read.
 */
public abstract class Base {
	static final String OPCO_KEY = "opco";
	static final String ORIGIN_KEY = "origin";
	static final String SESSION_ID_KEY = "session_id";

	private String opco = "";
	private String origin = "";
	private String sessionId = "";

	protected Base() {
	}

	protected Base(JSONObject json) throws JSONException {
		this.opco = json.optString(OPCO_KEY, "");
		this.origin = json.optString(ORIGIN_KEY, "");
		this.sessionId = json.optString(SESSION_ID_KEY, "");
		fromJson(json);
	}

	/**
	 * Clears the common members.
	 */
	public void reset() {
		opco = "";
		origin = "";
		sessionId = "";
	}

	public void setOpco(String opco) {
		this.opco = opco == null ? "" : opco;
	}

	public void setOrigin(String origin) {
		this.origin = origin == null ? "" : origin;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId == null ? "" : sessionId;
	}

	public final String getOpco() {
		return opco;
	}

	public final String getOrigin() {
		return origin;
	}

	public final String getSessionId() {
		return sessionId;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(OPCO_KEY, opco);
		json.put(ORIGIN_KEY, origin);
		json.put(SESSION_ID_KEY, sessionId);
		return json;
	}

	/**
	 * Reads the subclass's members. Runs inside the JSON constructor, before the subclass's own
	 * field initializers, so it must assign every field it needs.
	 */
	protected abstract void fromJson(JSONObject json) throws JSONException;

	@Override
	public String toString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			return super.toString();
		}
	}
}
