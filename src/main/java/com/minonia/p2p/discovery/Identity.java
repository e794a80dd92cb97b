package com.minonia.p2p.discovery;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device as seen by LAN discovery: its label and type, its host id and the address and port at
 * which its transfer engine answers.
 */
public class Identity implements Serializable {
	private static final long serialVersionUID = 1L;

	static final String LABEL = "label";
	static final String TYPE = "type";
	static final String HOST_ID = "hostId";
	static final String ADDRESS = "address";
	static final String PORT = "port";

	private final String label;
	private final String type;
	private final String hostId;
	private final String address;
	private final int port;

	public Identity(String label, String type, String hostId, String address, int port) {
		this.label = label == null ? "" : label;
		this.type = type == null ? "" : type;
		this.hostId = hostId == null ? "" : hostId;
		this.address = address;
		this.port = port;
	}

	/**
	 * The device being looked for: its host id (empty for any) and where to look, with the port
	 * as text.
	 */
	public Identity(String hostId, String address, String port) {
		this("", "", hostId, address, Integer.parseInt(port.trim()));
	}

	Identity(JSONObject json) throws JSONException {
		this(json.optString(LABEL), json.optString(TYPE), json.optString(HOST_ID), json.getString(ADDRESS), json.getInt(PORT));
	}

	public final String getLabel() {
		return label;
	}

	public final String getType() {
		return type;
	}

	public final String getHostId() {
		return hostId;
	}

	public final String getAddress() {
		return address;
	}

	public final int getPort() {
		return port;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(LABEL, label);
		json.put(TYPE, type);
		json.put(HOST_ID, hostId);
		json.put(ADDRESS, address);
		json.put(PORT, port);
		return json;
	}

	@Override
	public String toString() {
		return label + " (" + type + ", " + hostId + ") at " + address + ":" + port;
	}
}
