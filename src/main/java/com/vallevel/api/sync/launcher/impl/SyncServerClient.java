/*
 * Talks to the sync server over HTTP. putItem and deleteItem each send one item, getChanges
 * fetches and parses the items changed after an anchor, and getStorage returns the parsed storage
 * counts. Every call goes through request, which opens a fresh connection and sends an optional
 * body. request turns any status outside 200–299 into a ServerException, and toRetCode picks that
 * exception's code from the status. The only state is the base URL, which is fixed at
 * construction.
 */
package com.vallevel.api.sync.launcher.impl;

import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncRetCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP client of the sync server. Items live under {base}/{database path}/items:
 * <ul>
 * <li>PUT {base}/{db}/items/{uid}, body the vCard or VEVENT text: stores the item;</li>
 * <li>DELETE {base}/{db}/items/{uid}: deletes it (404 counts as done);</li>
 * <li>GET {base}/{db}/items?since={anchor}: {"anchor": n, "items": [{"uid", "deleted", "data"}]}, the
 * items changed after the anchor (all live items for 0);</li>
 * <li>GET {base}/storage: {"contacts": n, "events": n}, the items stored.</li>
 * </ul>
 */
public class SyncServerClient {

	/**
	 * Used as both the connect and the read timeout, in milliseconds (30 seconds each).
	 */
	private static final int TIMEOUT = 30000;

	/** A refused request, with the sync outcome it means. */
	public static class ServerException extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * The outcome picked by toRetCode, so callers can act on the refusal without parsing the
		 * message.
		 */
		public final SyncRetCode code;

		public ServerException(SyncRetCode code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** An item as the server holds it. */
	public static class ServerItem {
		public final String uid;
		public final boolean deleted;
		public final String data;

		public ServerItem(String uid, boolean deleted, String data) {
			this.uid = uid;
			this.deleted = deleted;
			this.data = data;
		}
	}

	/** Changes after an anchor, and the anchor to ask from next time. */
	public static class Changes {
		public final long anchor;
		public final List<ServerItem> items;

		public Changes(long anchor, List<ServerItem> items) {
			this.anchor = anchor;
			this.items = items;
		}
	}

	private final String mBase;

	public SyncServerClient(String baseUrl) {
		// One trailing slash is dropped so the later joins with "/" give no double slash; for
		// example, "base/" becomes "base", but "base//" only becomes "base/".
		mBase = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}

	private String itemUrl(SyncDatabase database, String uid) throws IOException {
		// The uid is form-encoded, so characters such as '/' or '?' stay inside the last path
		// segment; a space becomes '+'.
		return mBase + "/" + database.getPath() + "/items/" + URLEncoder.encode(uid, "UTF-8");
	}

	public void putItem(SyncDatabase database, String uid, String data) throws IOException, ServerException {
		// Any database other than CONTACT is sent as calendar text.
		String type = database == SyncDatabase.CONTACT ? "text/vcard; charset=utf-8" : "text/calendar; charset=utf-8";
		request("PUT", itemUrl(database, uid), type, data.getBytes("UTF-8"), false);
	}

	public void deleteItem(SyncDatabase database, String uid) throws IOException, ServerException {
		// A 404 is accepted here, so an item already gone from the server counts as deleted.
		request("DELETE", itemUrl(database, uid), null, null, true);
	}

	public Changes getChanges(SyncDatabase database, long since) throws IOException, ServerException {
		String body = request("GET", mBase + "/" + database.getPath() + "/items?since=" + since, null, null, false);
		try {
			JSONObject o = new JSONObject(body);
			JSONArray array = o.optJSONArray("items");
			List<ServerItem> items = new ArrayList<ServerItem>();
			// A missing or non-array "items" field yields an empty list instead of an error.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// A missing "uid" fails the whole answer, a missing "deleted" reads as false, and
				// a missing or JSON-null "data" gives null.
				items.add(new ServerItem(item.getString("uid"), item.optBoolean("deleted"), item.isNull("data") ? null : item.optString("data", null)));
			}
			// Without an "anchor" field the old anchor is kept, so the next call asks from the
			// same point again.
			return new Changes(o.optLong("anchor", since), items);
		} catch (JSONException e) {
			// An unparsable body is reported like any unexpected status, as COMMUNICATION.
			throw new ServerException(SyncRetCode.COMMUNICATION, "Bad changes answer: " + e.getMessage());
		}
	}

	/** Number of items the server stores per database path. */
	public JSONObject getStorage() throws IOException, ServerException {
		String body = request("GET", mBase + "/storage", null, null, false);
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new ServerException(SyncRetCode.COMMUNICATION, "Bad storage answer: " + e.getMessage());
		}
	}

	/**
	 * Returns the response body decoded as UTF-8, or "" for a 404 when notFoundIsOk is set.
	 */
	private String request(String method, String url, String contentType, byte[] body, boolean notFoundIsOk) throws IOException, ServerException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Accept", "application/json");
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				// Declares the body length up front, so the request carries a Content-Length
				// header instead of using chunked transfer.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_FOUND && notFoundIsOk) {
				return "";
			}
			// For example, a 401 here throws with BAD_AUTHENTICATION, and a 500 throws with
			// COMMUNICATION.
			if (status < 200 || status >= 300) {
				throw new ServerException(toRetCode(status), method + " " + url + " answered " + status);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
				// All bytes are collected before decoding, so a multi-byte character split across
				// two reads is decoded intact.
				return bytes.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// Runs on every exit, including a ServerException or IOException thrown partway
			// through.
			connection.disconnect();
		}
	}

	private static SyncRetCode toRetCode(int status) {
		switch (status) {
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			return SyncRetCode.BAD_AUTHENTICATION;
		case HttpURLConnection.HTTP_FORBIDDEN:
			return SyncRetCode.FORBIDDEN;
		case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
		// 413 and 507 both signal that the server will not take more data, so both map to over
		// quota.
		case 507:
			return SyncRetCode.SERVER_OVER_QUOTA;
		default:
			return SyncRetCode.COMMUNICATION;
		}
	}
}
