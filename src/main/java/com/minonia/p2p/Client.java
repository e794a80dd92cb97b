package com.minonia.p2p;

import com.minonia.p2p.callbacks.IClientCallback;
import com.minonia.p2p.callbacks.IGetCallsCallback;
import com.minonia.p2p.callbacks.IGetContactsCardsCallback;
import com.minonia.p2p.callbacks.IGetDataCollectorCallback;
import com.minonia.p2p.callbacks.IGetItemCallback;
import com.minonia.p2p.callbacks.IGetMessageAttachmentsCallback;
import com.minonia.p2p.callbacks.IGetSettingsCallback;
import com.minonia.p2p.callbacks.IItemCollectionCallback;
import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.callbacks.IRequestCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.common.P2PJsonException;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.containers.InventoryItems;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.Progress;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.handlers.client.CallbackRequestHandler;
import com.minonia.p2p.handlers.client.Ping;
import com.minonia.p2p.handlers.client.SetGlobalStatus;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Method;
import com.minonia.p2p.server.Response;
import com.minonia.p2p.utilities.MinoniaIOUtils;
import com.minonia.p2p.utilities.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The new phone's side of a transfer: HTTP requests to the old phone's {@link Server} at the
 * address and port set with setRemoteEndpoint. Every request runs on the calling thread, so its
 * callback has fired when the method returns. Streams handed to callbacks are open only during
 * the callback. When the configuration asks for encrypted streams, the streams the server
 * encrypts are decrypted here with the same offsets. After a successful authenticate() the
 * session token is sent with every request.
 */
public class Client extends Engine implements IPeer {
	/**
	 * Stream offset of item content; must match the chunk size the Server hands to /getItemContent.
	 */
	static final long ITEM_STREAM_OFFSET = 1024 * 1024;
	static final int CIPHER_BUFFER = 65536;

	/**
	 * Message types of sendTypedMessage.
	 */
	public static final int MESSAGE_STATUS = 0;
	public static final int MESSAGE_INVENTORY_FILTER = 1;
	public static final int MESSAGE_CLEAR_DATA = 2;

	private volatile String address = "";
	private volatile String sessionToken;
	private volatile boolean connected;
	private volatile IClientCallback callback;
	private volatile FeedbackScore feedbackScore;

	public Client(IConfiguration configuration, ILogging logging) {
		super(configuration, logging);
	}

	/**
	 * Where the peer's server answers.
	 */
	public final void setRemoteEndpoint(String address, int port) {
		this.address = address;
		setPort(port);
	}

	@Override
	public final String getAddress() {
		return address;
	}

	public final void setCallback(IClientCallback callback) {
		this.callback = callback;
	}

	/**
	 * True when the last request reached the peer.
	 */
	public final boolean isConnected() {
		return connected;
	}

	/**
	 * The peer's application version, unknown until the peer announced it.
	 */
	public final Version getRemoteVersion() {
		return getCompatibility().getPeerVersion();
	}

	public final Version getLocalVersion() {
		return getCompatibility().getVersion();
	}

	/**
	 * The feedback score last received by requestFeedbackScore, or null.
	 */
	public final FeedbackScore getFeedbackScore() {
		return feedbackScore;
	}

	/**
	 * A client serves no requests.
	 */
	@Override
	protected final Response dispatch(String url, Method method, Map<String, String> headers, Map<String, String> parameters) {
		return new Response(HttpStatus.NOT_FOUND, "", "A client serves no requests");
	}

	/**
	 * Asks the peer for its inventory (GET /getitems). While the peer is still building it,
	 * onProgress gets its percentage; once it is ready, onItemCollection gets it. folder narrows the
	 * listing to one folder (empty for the whole inventory).
	 */
	public final void getInventory(int timeout, String folder, int limit, boolean refresh, final IItemCollectionCallback callback) {
		StringBuilder path = new StringBuilder("/getitems?limit=").append(limit).append("&refresh=").append(refresh);
		if (folder != null && folder.length() > 0) {
			path.append("&folder=").append(encode(folder));
		}
		new Request("GET", path.toString(), timeout, new Outcome() {

			@Override
			void onResponse(int code, HttpURLConnection connection, Request request) throws IOException, P2PException {
				if (code == HttpStatus.OK.getRequestStatus()) {
					String json = readText(request.body(connection));
					try {
						callback.onItemCollection(JSONHelper.parseItemCollection(new JSONObject(json)));
					} catch (JSONException | P2PJsonException e) {
						throw new P2PException("malformed inventory", e);
					}
				} else if (code == HttpStatus.NO_CONTENT.getRequestStatus()) {
					int percentage = parseNumber(connection.getHeaderField(IConstants.HEADER_PROGRESS_PERCENTAGE));
					callback.onProgress(percentage, new Progress(percentage));
				} else {
					throw new P2PHttpException(code, connection.getResponseMessage());
				}
			}

			@Override
			void onTimeout() {
				callback.onTimeout();
			}

			@Override
			void onError(P2PException e) {
				callback.onError(e);
			}
		}).run();
	}

	/**
	 * The items and subfolders of one folder of the peer (its subfolders are the keys of the
	 * collection's metadata).
	 */
	public final void getFolderContents(int timeout, String folder, int limit, boolean refresh, IItemCollectionCallback callback) {
		getInventory(timeout, folder, limit, refresh, callback);
	}

	/**
	 * Downloads an item's content (GET /getItemContent?id=).
	 */
	public final void getItem(Item item, int timeout, IGetItemCallback callback) {
		Request request = new Request("GET", "/getItemContent?id=" + encode(item.getId()), timeout, streamOutcome(callback));
		request.setStreamCallback(ITEM_STREAM_OFFSET, null);
		request.run();
	}

	/**
	 * Downloads the messages of a standard category such as "sms.sync" (GET /getmessages with a
	 * "message-type" header).
	 */
	public final void getMessages(int timeout, String category, IGetItemCallback callback) {
		Request request = new Request("GET", "/getmessages", timeout, streamOutcome(callback));
		request.headers.put("message-type", category);
		request.run();
	}

	/**
	 * Downloads the call logs (GET /getCalls).
	 */
	public final void getCalls(int timeout, final IGetCallsCallback callback) {
		new Request("GET", "/getCalls", timeout, new StreamOutcome() {

			@Override
			void onStream(InputStream stream) {
				callback.onSuccess(stream);
			}

			@Override
			void onAuthFailure(P2PAuthException e) {
				callback.onAuthFailure();
			}

			@Override
			void onError(P2PException e) {
				callback.onFailure(e);
			}
		}).run();
	}

	/**
	 * Downloads the zip of the MMS attachments (GET /getmessageattachments).
	 */
	public final void getMessageAttachments(int timeout, final IGetMessageAttachmentsCallback callback) {
		new Request("GET", "/getmessageattachments", timeout, new StreamOutcome() {

			@Override
			void onStream(InputStream stream) {
				callback.onSuccess(stream);
			}

			@Override
			void onAuthFailure(P2PAuthException e) {
				callback.onAuthFailure();
			}

			@Override
			void onError(P2PException e) {
				callback.onFailure(e);
			}
		}).run();
	}

	/**
	 * Downloads the contacts as vCards with their count (GET /getContactsCards). A peer with no
	 * contacts gives a count of 0 and an empty stream.
	 */
	public final void getContactsCards(int timeout, final IGetContactsCardsCallback callback) {
		new Request("GET", "/getContactsCards", timeout, new Outcome() {

			@Override
			void onResponse(int code, HttpURLConnection connection, Request request) throws IOException, P2PException {
				if (code == HttpStatus.OK.getRequestStatus()) {
					int count = parseNumber(connection.getHeaderField("count"));
					InputStream cards = request.body(connection);
					try {
						callback.onContactsCards(count, cards);
					} finally {
						MinoniaIOUtils.closeQuietly(cards);
					}
				} else if (code == HttpStatus.NO_CONTENT.getRequestStatus()) {
					callback.onContactsCards(0, new ByteArrayInputStream(new byte[0]));
				} else {
					throw new P2PHttpException(code, connection.getResponseMessage());
				}
			}

			@Override
			void onTimeout() {
				callback.onTimeout();
			}

			@Override
			void onError(P2PException e) {
				callback.onError(e);
			}
		}).run();
	}

	/**
	 * Downloads the peer's settings (GET /getSettings).
	 */
	public final void getSettings(int timeout, final IGetSettingsCallback callback) {
		new Request("GET", "/getSettings", timeout, new Outcome() {

			@Override
			void onResponse(int code, HttpURLConnection connection, Request request) throws IOException, P2PException {
				if (code != HttpStatus.OK.getRequestStatus()) {
					throw new P2PHttpException(code, connection.getResponseMessage());
				}
				try {
					callback.onSettings(new Settings(new JSONObject(readText(request.body(connection)))));
				} catch (JSONException e) {
					throw new P2PException("malformed settings", e);
				}
			}

			@Override
			void onTimeout() {
				callback.onTimeout();
			}

			@Override
			void onError(P2PException e) {
				callback.onError(e);
			}
		}).run();
	}

	/**
	 * Downloads the peer's data collection (GET /getdatacollection). The peer encrypts it only for
	 * peers it treats in compatibility mode, so an encrypted answer is recognised by not being
	 * JSON as sent.
	 */
	public final void getDataCollection(int timeout, final IGetDataCollectorCallback callback) {
		new Request("GET", "/getdatacollection", timeout, new Outcome() {

			@Override
			void onResponse(int code, HttpURLConnection connection, Request request) throws IOException, P2PException {
				if (code != HttpStatus.OK.getRequestStatus()) {
					throw new P2PHttpException(code, connection.getResponseMessage());
				}
				byte[] raw = readBytes(connection.getInputStream());
				DataCollection collection;
				try {
					collection = new DataCollection(new JSONObject(new String(raw)));
				} catch (JSONException plain) {
					if (security == null) {
						throw new P2PException("malformed data collection", plain);
					}
					try {
						String text = new String(readBytes(Encryption.decrypt(new ByteArrayInputStream(raw), CIPHER_BUFFER, 0, logger, null)));
						collection = new DataCollection(new JSONObject(text));
					} catch (JSONException e) {
						throw new P2PException("malformed data collection", e);
					}
				}
				callback.onDataCollection(collection);
			}

			@Override
			void onTimeout() {
				callback.onTimeout();
			}

			@Override
			void onError(P2PException e) {
				callback.onError(e);
			}
		}).run();
	}

	/**
	 * Fetches the peer's feedback score (GET /getfeedbackscore), kept for getFeedbackScore().
	 * A score the peer does not have yet is an error.
	 */
	public final void requestFeedbackScore(int timeout, final IMessageCallback callback) {
		new Request("GET", "/getfeedbackscore", timeout, new MessageOutcome(callback) {

			@Override
			void onResponse(int code, HttpURLConnection connection, Request request) throws IOException, P2PException {
				if (code != HttpStatus.OK.getRequestStatus()) {
					throw new P2PHttpException(code, connection.getResponseMessage());
				}
				try {
					// the score is never encrypted
					feedbackScore = JSONHelper.parseFeedbackScore(new JSONObject(readText(connection.getInputStream())));
				} catch (JSONException e) {
					throw new P2PException("malformed feedback score", e);
				}
				callback.onSuccess();
			}
		}).run();
	}

	/**
	 * Posts a transfer status to the peer (POST /setglobalstatus). On success the client callback
	 * is told the status the peer now holds.
	 */
	public final void sendMessage(final Status status, int timeout, final IMessageCallback callback) {
		SetGlobalStatus request = new SetGlobalStatus(logger, configuration, this, sessionToken, security, timeout, status, new IMessageCallback() {

			@Override
			public void onSuccess() {
				connected = true;
				IClientCallback clientCallback = Client.this.callback;
				if (clientCallback != null) {
					clientCallback.onStatus(status.getStatus());
				}
				callback.onSuccess();
			}

			@Override
			public void onError(P2PException e) {
				callback.onError(e);
			}

			@Override
			public void onTimeout() {
				callback.onTimeout();
			}
		});
		request.setCompatibilityCallback(session);
		request.run();
	}

	/**
	 * Posts the status named statusName ("started", "cancelled", "userFinished" ...).
	 */
	public final void sendMessage(int timeout, String statusName, IMessageCallback callback) {
		if (statusName == null) {
			callback.onError(new P2PException("no status given"));
			return;
		}
		Status status;
		try {
			status = new Status(statusName);
		} catch (P2PException e) {
			callback.onError(e);
			return;
		}
		sendMessage(status, timeout, callback);
	}

	/**
	 * Sends a message of a type: MESSAGE_STATUS posts the status named by message,
	 * MESSAGE_INVENTORY_FILTER posts message (the JSON of an InventoryItems) to
	 * /setInventoryFilter, MESSAGE_CLEAR_DATA posts /cleardata.
	 */
	public final void sendTypedMessage(int timeout, int type, String message, IMessageCallback callback) {
		switch (type) {
		case MESSAGE_STATUS:
			sendMessage(timeout, message, callback);
			break;
		case MESSAGE_INVENTORY_FILTER:
			InventoryItems filter;
			try {
				filter = new InventoryItems(new JSONObject(message == null ? "" : message));
			} catch (JSONException e) {
				callback.onError(new P2PException("malformed inventory filter"));
				return;
			}
			Request request = new Request("POST", "/setInventoryFilter", timeout, acceptedOutcome(callback));
			request.headers.put("filter", filter.toString());
			request.run();
			break;
		case MESSAGE_CLEAR_DATA:
			new Request("POST", "/cleardata", timeout, acceptedOutcome(callback)).run();
			break;
		default:
			callback.onError(new P2PException("unknown message type " + type));
			break;
		}
	}

	/**
	 * Downloads length bytes from /ping into filePath, for measuring the link.
	 */
	public final void ping(int timeout, int length, String filePath, IRequestCallback callback) {
		Ping request = new Ping(logger, configuration, this, sessionToken, security, timeout, callback, length, filePath);
		request.setCompatibilityCallback(session);
		request.run();
	}

	/**
	 * Asks the peer to generate a PIN and show it to its user (POST /generatePin).
	 */
	public final void requestPin(int timeout, final IMessageCallback callback) {
		new Request("POST", "/generatePin", timeout, new MessageOutcome(callback) {

			@Override
			void onResponse(int code, HttpURLConnection connection, Request request) throws P2PException, IOException {
				if (code != HttpStatus.OK.getRequestStatus()) {
					throw new P2PHttpException(code, connection.getResponseMessage());
				}
				callback.onSuccess();
			}
		}).run();
	}

	/**
	 * Sends the PIN the peer shows (POST /auth with a "pin" header). A matching PIN opens a session
	 * whose token is kept and sent with every later request; a peer that has generated no PIN
	 * accepts without a session. A wrong PIN is an error (403).
	 */
	public final void authenticate(int timeout, String pin, final IMessageCallback callback) {
		Request request = new Request("POST", "/auth", timeout, new MessageOutcome(callback) {

			@Override
			void onResponse(int code, HttpURLConnection connection, Request request) throws P2PException, IOException {
				if (code == HttpStatus.ACCEPTED.getRequestStatus()) {
					String token = connection.getHeaderField("token");
					if (token != null) {
						sessionToken = token;
					}
					callback.onSuccess();
				} else if (code == HttpStatus.OK.getRequestStatus()) {
					callback.onSuccess();
				} else {
					throw new P2PHttpException(code, connection.getResponseMessage());
				}
			}
		});
		request.headers.put("pin", pin);
		request.run();
	}

	private static int parseNumber(String value) {
		if (value != null) {
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				// reads as 0
			}
		}
		return 0;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return value;
		}
	}

	private static String readText(InputStream in) throws IOException {
		try {
			return MinoniaIOUtils.readToString(in);
		} finally {
			MinoniaIOUtils.closeQuietly(in);
		}
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MinoniaIOUtils.copyStream(in, out);
			return out.toByteArray();
		} finally {
			MinoniaIOUtils.closeQuietly(in);
		}
	}

	/**
	 * What a request does with the peer's answer.
	 */
	abstract static class Outcome {
		/**
		 * Handles any status other than 401; throw P2PHttpException for a status not accepted.
		 */
		abstract void onResponse(int code, HttpURLConnection connection, Request request) throws IOException, P2PException;

		void onAuthFailure(P2PAuthException e) {
			onError(e);
		}

		abstract void onTimeout();

		abstract void onError(P2PException e);
	}

	/**
	 * Outcome reported to an IMessageCallback.
	 */
	abstract static class MessageOutcome extends Outcome {
		private final IMessageCallback callback;

		MessageOutcome(IMessageCallback callback) {
			this.callback = callback;
		}

		@Override
		final void onTimeout() {
			callback.onTimeout();
		}

		@Override
		final void onError(P2PException e) {
			callback.onError(e);
		}
	}

	/**
	 * Outcome of a download: 200 hands over the (decrypted) body; any other status fails.
	 * A timeout is reported as a failure.
	 */
	abstract static class StreamOutcome extends Outcome {
		@Override
		final void onResponse(int code, HttpURLConnection connection, Request request) throws IOException, P2PException {
			if (code != HttpStatus.OK.getRequestStatus()) {
				throw new P2PHttpException(code, connection.getResponseMessage());
			}
			InputStream stream = request.body(connection);
			try {
				onStream(stream);
			} finally {
				MinoniaIOUtils.closeQuietly(stream);
			}
		}

		abstract void onStream(InputStream stream);

		@Override
		final void onTimeout() {
			onError(new P2PException("timed out"));
		}
	}

	private static StreamOutcome streamOutcome(final IGetItemCallback callback) {
		return new StreamOutcome() {

			@Override
			void onStream(InputStream stream) {
				callback.onSuccess(stream);
			}

			@Override
			void onAuthFailure(P2PAuthException e) {
				callback.onAuthFailure();
			}

			@Override
			void onError(P2PException e) {
				callback.onFailure(e);
			}
		};
	}

	/**
	 * For posts the peer accepts with 202 (or SERVICE_READY).
	 */
	private static MessageOutcome acceptedOutcome(final IMessageCallback callback) {
		return new MessageOutcome(callback) {

			@Override
			void onResponse(int code, HttpURLConnection connection, Request request) throws P2PException, IOException {
				if (code == HttpStatus.ACCEPTED.getRequestStatus() || code == HttpStatus.SERVICE_READY.getRequestStatus()) {
					callback.onSuccess();
				} else {
					throw new P2PHttpException(code, connection.getResponseMessage());
				}
			}
		};
	}

	/**
	 * One request to the peer with the session token, the compatibility headers and this engine's
	 * identity; the answer goes to the outcome.
	 */
	final class Request extends CallbackRequestHandler {
		final String method;
		final String path;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		final Outcome outcome;

		Request(String method, String path, int timeout, Outcome outcome) {
			super(logger, Client.this.configuration, Client.this, sessionToken, security, timeout);
			this.method = method;
			this.path = path;
			this.outcome = outcome;
			setCompatibilityCallback(session);
		}

		/**
		 * The answer's body, decrypted when streams are encrypted.
		 */
		InputStream body(HttpURLConnection connection) throws IOException {
			return openInputStream(connection);
		}

		@Override
		protected void execute() {
			HttpURLConnection connection = null;
			try {
				connection = openConnection(path);
				connection.setRequestMethod(method);
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
				int code;
				try {
					code = handleResponse(connection);
				} finally {
					noteAnswer(connection);
				}
				outcome.onResponse(code, connection, this);
			} catch (P2PAuthException e) {
				outcome.onAuthFailure(e);
			} catch (SocketTimeoutException e) {
				connected = false;
				outcome.onTimeout();
			} catch (IOException e) {
				connected = false;
				outcome.onError(new P2PException(e));
			} catch (P2PException e) {
				outcome.onError(e);
			} finally {
				disconnectQuietly(connection);
			}
		}

		/**
		 * A peer that answered is connected; its identity comes with its answer.
		 */
		private void noteAnswer(HttpURLConnection connection) {
			try {
				if (connection.getResponseCode() > 0) {
					connected = true;
					noteRemoteIdentity(connection.getHeaderField("os"), connection.getHeaderField("client-identifier"), connection.getHeaderField("user-agent"));
				}
			} catch (IOException e) {
				// no answer: the caller reports the failure
			}
		}
	}
}
