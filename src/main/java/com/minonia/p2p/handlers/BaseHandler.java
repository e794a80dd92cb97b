/*
 * Base for handlers that talk to a peer over HTTP. openConnection builds the request URL from the
 * peer's address and port and attaches version, identity and token headers. handleResponse reads
 * the response code, records the peer's announced application version, and turns 401 into
 * P2PAuthException. checkApplicationVersion does the same version recording from a plain header
 * map. The stream helpers pass data through Encryption when an Encryption object was supplied,
 * using the offset and callback last set by setStreamCallback.
 */
package com.minonia.p2p.handlers;

import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.containers.Os;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.helpers.SNCRCipherInputStream$Callback;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.ApplicationVersion;
import com.minonia.p2p.utilities.Compatibility;
import com.minonia.p2p.utilities.Version;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

abstract public class BaseHandler {
	/**
	 * The engine's view of the peer session: the compatibility state (local and peer versions)
	 * and the application version announced to the peer (null when unknown).
	 */
	public interface ICompatibilityCallback {
		Compatibility getCompatibility();

		ApplicationVersion getApplicationVersion();
	}

	static int MAX_BUFFER_SIZE = 1024 * 1024 * 10;
	protected HttpURLConnection connection = null;
	/**
	 * When null, decryptStream and encryptStream return their input unchanged.
	 */
	protected final Encryption encryption;
	protected IConfiguration configuration;
	public final ILogging logging;
	protected final String token;
	protected final IPeer peer;
	protected final int timeout;
	protected ICompatibilityCallback compatibilityCallback;
	/**
	 * Together with streamOffset, this is read each time a stream is wrapped, so it must be set
	 * before the wrap call to take effect.
	 */
	SNCRCipherInputStream$Callback streamCallback;
	long streamOffset;

	/**
	 * Passes 65536, the stored offset and the stored callback to Encryption. A later
	 * setStreamCallback does not change streams that are already wrapped.
	 */
	protected final InputStream decryptStream(InputStream in) {
		return this.encryption != null ? Encryption.decrypt(in, 65536, this.streamOffset, this.logging, this.streamCallback) : in;
	}

	protected final InputStream encryptStream(InputStream in) {
		return this.encryption != null ? Encryption.encrypt(in, 65536, this.streamOffset, this.logging, this.streamCallback) : in;
	}

	/**
	 * Replaces both values together. Pass a null callback to clear it.
	 */
	public final void setStreamCallback(long streamOffset, SNCRCipherInputStream$Callback streamCallback) {
		this.streamOffset = streamOffset;
		this.streamCallback = streamCallback;
	}

	protected BaseHandler(ILogging logging, IConfiguration configuration, String token, Encryption encryption) {
		// Leaves peer null and timeout 0. openConnection dereferences peer, so handlers built
		// this way must not call it.
		this(logging, configuration, token, encryption, null, 0);
	}

	/**
	 * peer and timeout are required by openConnection. A timeout of 0 means HttpURLConnection
	 * waits without a limit.
	 */
	protected BaseHandler(ILogging logging, IConfiguration configuration, String token, Encryption encryption, IPeer peer, int timeout) {
		this.logging = logging;
		this.configuration = configuration;
		this.token = token;
		this.encryption = encryption;
		this.peer = peer;
		this.timeout = timeout;
	}

	/**
	 * Ignores errors from disconnect, so cleanup paths can call it without their own try block.
	 */
	protected static void disconnectQuietly(HttpURLConnection connection) {
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does nothing without a compatibility state. Otherwise it takes the first header whose name
	 * matches case-insensitively, and sets the peer version only while it is still unknown, so the
	 * first announced version wins.
	 */
	protected final void checkApplicationVersion(Map<String, String> headers) {
		if (this.compatibilityCallback == null || this.compatibilityCallback.getCompatibility() == null) {
			return;
		}

		Version version = null;
		for (Map.Entry<String, String> header : headers.entrySet()) {
			if (header.getKey().compareToIgnoreCase("X-Application-Version") == 0) {
				version = new Version(header.getValue());
				break;
			}
		}
		if (version != null) {
			if (this.compatibilityCallback.getCompatibility().getPeerVersion().isUnknown()) {
				this.compatibilityCallback.getCompatibility().setPeerVersion(version);
			}
		}
	}

	protected final HttpURLConnection openConnection(String path) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("http://");
		sb.append(this.peer.getAddress());
		sb.append(":");
		sb.append(this.peer.getPort());
		if (path != null) {
			sb.append(path);
		}
		URL url = new URL(sb.toString());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		Compatibility compatibility = this.compatibilityCallback != null ? this.compatibilityCallback.getCompatibility() : null;
		if (compatibility != null) {
			connection.setRequestProperty("X-Application-Version", compatibility.getVersion().toString());
		}
		// Identity headers are sent only for the parts that are known. An unknown os or a null
		// identifier or user agent is left out.
		connection.setRequestProperty("ApiVersion", this.configuration.getApiVersion());
		if (this.configuration.getInstanceIdentity() != null) {
			if (this.configuration.getInstanceIdentity().getOs() != Os.unknown) {
				connection.setRequestProperty("os", this.configuration.getInstanceIdentity().getOs().toString());
			}
			if (this.configuration.getInstanceIdentity().getClientIdentifier() != null) {
				connection.setRequestProperty("client-identifier", this.configuration.getInstanceIdentity().getClientIdentifier());
			}
			if (this.configuration.getInstanceIdentity().getUserAgent() != null) {
				connection.setRequestProperty("user-agent", this.configuration.getInstanceIdentity().getUserAgent());
			}
		}
		if (this.token != null) {
			connection.setRequestProperty("token", this.token);
		}

		// The same value limits both connecting and each read.
		connection.setConnectTimeout(this.timeout);
		connection.setReadTimeout(this.timeout);
		
		return connection;
	}

	/**
	 * Handle the connection response
	 * 
	 * @param connection
	 *            - the connection to be handled
	 * @return requestStatus value
	 * @throws P2PAuthException
	 * @throws IOException
	 */
	protected final int handleResponse(HttpURLConnection connection) throws P2PAuthException, IOException {
		// The token header is set again here, before getResponseCode sends the request.
		if (this.token != null) {
			connection.setRequestProperty("token", this.token);
		}
		int responseCode = connection.getResponseCode();
		Version version = null;
		Map<String, List<String>> headerFields = connection.getHeaderFields();
		if (this.compatibilityCallback != null && this.compatibilityCallback.getCompatibility() != null) {
			if (headerFields != null) {
				for (Map.Entry<String, List<String>> headerField : headerFields.entrySet()) {
					// HttpURLConnection lists the status line under a null key, which the null
					// check skips. Only the first value of the header is used.
					if (headerField.getKey() != null && headerField.getKey().toLowerCase().compareToIgnoreCase("X-Application-Version") == 0) {
						version = new Version(headerField.getValue().size() > 0 ? headerField.getValue().get(0) : "");
						break;
					}
				}
			}
			if (version != null) {
				if (this.compatibilityCallback.getCompatibility().getPeerVersion().isUnknown()) {
					this.compatibilityCallback.getCompatibility().setPeerVersion(version);
				}
			}
		}
		// The version is recorded before this check, so a 401 reply still sets the peer version.
		if (responseCode == HttpStatus.UNAUTHORIZED.getRequestStatus()) {
			throw new P2PAuthException();
		}
		return responseCode;
	}

	/**
	 * The response stream goes through encryptStream, which leaves it unchanged when encryption is
	 * null, and is then wrapped in a DataInputStream.
	 */
	protected final InputStream openInputStream(HttpURLConnection connection) throws IOException {
		return new DataInputStream(this.encryptStream(connection.getInputStream()));
	}
}
