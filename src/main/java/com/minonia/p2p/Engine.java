package com.minonia.p2p;

import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.IInstanceIdentity;
import com.minonia.p2p.containers.InstanceIdentity;
import com.minonia.p2p.containers.Os;
import com.minonia.p2p.handlers.BaseHandler;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Method;
import com.minonia.p2p.server.Response;
import com.minonia.p2p.server.TempFileManager;
import com.minonia.p2p.server.TempFileManagerFactory;
import com.minonia.p2p.utilities.ApplicationVersion;
import com.minonia.p2p.utilities.Compatibility;
import com.minonia.p2p.utilities.MinoniaIOUtils;
import com.minonia.p2p.utilities.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of both peers of a transfer. It holds what the two share: configuration, logging, the
 * stream encryption (when the configuration asks for it), the compatibility state of the peer
 * session, the peer's identity and the session token. As a server it is a small HTTP/1.1 server
 * over a ServerSocket: listen() accepts connections on the port set with setPort (0 picks a free
 * one), each request is parsed on a worker thread and passed to dispatch(path, method, headers,
 * query parameters) with header names in lower case, and the Response is written back on a
 * connection that is then closed.
 */
public abstract class Engine {
	/**
	 * How long a connection may take to send its request.
	 */
	static final int REQUEST_TIMEOUT_MS = 30000;
	private static final int MAX_LINE = 16 * 1024;
	private static final int COPY_BUFFER = 64 * 1024;

	protected ServerSocket serverSocket;
	protected final ILogging logger;
	protected final IConfiguration configuration;
	/**
	 * Non-null only when the configuration asks for encrypted streams.
	 */
	protected final Encryption security;
	/**
	 * The session state handed to every handler.
	 */
	protected final BaseHandler.ICompatibilityCallback session;

	private final Compatibility compatibility = new Compatibility(new Version(""));
	private final PlatformResolver platformResolver = new PlatformResolver();
	private final Set<Socket> openSockets = Collections.synchronizedSet(new HashSet<Socket>());
	private volatile int port;
	private volatile String context;
	private volatile long lastCallTime;
	private volatile String deviceId;
	private volatile IInstanceIdentity remoteIdentity;
	private volatile TempFileManagerFactory tempFileManagerFactory;
	private ExecutorService workers;
	private Thread acceptThread;

	protected Engine(IConfiguration configuration, ILogging logger) {
		this.configuration = configuration;
		this.logger = logger;
		this.security = configuration.isStreamEncrypted() ? new Encryption() : null;
		this.session = new BaseHandler.ICompatibilityCallback() {

			@Override
			public Compatibility getCompatibility() {
				return compatibility;
			}

			@Override
			public ApplicationVersion getApplicationVersion() {
				Version version = compatibility.getVersion();
				return version == null || version.isUnknown() ? null : new ApplicationVersion(version);
			}
		};
	}

	/**
	 * Answers one request. headers hold the request headers (names in lower case), parameters the
	 * query parameters. A null result is answered 404.
	 */
	protected abstract Response dispatch(String url, Method method, Map<String, String> headers, Map<String, String> parameters);

	/**
	 * The port to listen on (server) or to connect to (client); 0 lets listen() pick a free port.
	 */
	public final void setPort(int port) {
		this.port = port;
	}

	/**
	 * The port actually listened on once listening, else the port set.
	 */
	public final int getPort() {
		ServerSocket socket = serverSocket;
		return socket != null && socket.isBound() ? socket.getLocalPort() : port;
	}

	/**
	 * The local application version, announced to the peer.
	 */
	public final void setVersion(Version version) {
		compatibility.setVersion(version);
	}

	/**
	 * The lowest peer version that speaks this engine's protocol.
	 */
	public final void setEngineVersion(Version version) {
		compatibility.setMinimumPeerVersion(version);
	}

	/**
	 * This device's id, sent as the "device-id" header of every response.
	 */
	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final void setTempFileManagerFactory(TempFileManagerFactory tempFileManagerFactory) {
		this.tempFileManagerFactory = tempFileManagerFactory;
	}

	/**
	 * The session token requests must carry, or null while no session is open (then every request
	 * is accepted).
	 */
	public final String getContext() {
		return context;
	}

	/**
	 * Opens a session: from now on requests must carry the returned token in a "token" header.
	 */
	protected final String openSession() {
		context = UUID.randomUUID().toString();
		return context;
	}

	/**
	 * Notes that the peer is active now.
	 */
	public final void refreshTimeout() {
		lastCallTime = System.currentTimeMillis();
	}

	/**
	 * The time of the peer's last activity (ms since the epoch), 0 before any.
	 */
	public final long getLastCallTime() {
		return lastCallTime;
	}

	public final PlatformResolver getPlatformResolver() {
		return platformResolver;
	}

	/**
	 * The identity the peer last announced (in its "os", "client-identifier" and "user-agent"
	 * headers), or null.
	 */
	public final IInstanceIdentity getRemoteIdentity() {
		return remoteIdentity;
	}

	protected final Compatibility getCompatibility() {
		return compatibility;
	}

	/**
	 * Records the peer's identity from its headers; headers without "os" and
	 * "client-identifier" leave it unchanged. Names are matched in any case.
	 */
	protected final void noteRemoteIdentity(String os, String clientIdentifier, String userAgent) {
		if (os != null || clientIdentifier != null) {
			remoteIdentity = new InstanceIdentity(Os.fromString(os), userAgent, clientIdentifier);
		}
	}

	/**
	 * Starts accepting connections on the port set (all interfaces).
	 */
	public final synchronized void listen() throws IOException {
		if (serverSocket != null) {
			throw new IOException("already listening on port " + getPort());
		}
		final ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(port));
		serverSocket = socket;
		workers = Executors.newCachedThreadPool(new ThreadFactory() {
			private int count;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "p2p-engine-" + (++count));
				thread.setDaemon(true);
				return thread;
			}
		});
		final ExecutorService pool = workers;
		acceptThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket connection = socket.accept();
						openSockets.add(connection);
						pool.execute(new Runnable() {

							@Override
							public void run() {
								serve(connection);
							}
						});
					} catch (IOException e) {
						if (!socket.isClosed()) {
							logger.error("accept failed", e);
						}
					} catch (RuntimeException e) {
						// the pool was shut down by stop()
						break;
					}
				}
			}
		}, "p2p-engine-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
		logger.info("listening on port " + socket.getLocalPort());
	}

	/**
	 * Stops listening and closes the connections being served.
	 */
	public synchronized void stop() {
		MinoniaIOUtils.closeServerSocketQuietly(serverSocket);
		serverSocket = null;
		synchronized (openSockets) {
			for (Socket socket : openSockets) {
				MinoniaIOUtils.closeQuietly(socket);
			}
			openSockets.clear();
		}
		if (workers != null) {
			workers.shutdownNow();
			workers = null;
		}
		acceptThread = null;
	}

	private void serve(Socket socket) {
		TempFileManagerFactory factory = tempFileManagerFactory;
		TempFileManager tempFiles = factory != null ? factory.create() : null;
		try {
			socket.setSoTimeout(REQUEST_TIMEOUT_MS);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream(), COPY_BUFFER);

			String requestLine = readLine(in);
			if (requestLine == null || requestLine.length() == 0) {
				return;
			}
			String[] parts = requestLine.split(" ");
			Map<String, String> headers = new LinkedHashMap<String, String>();
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			skipBody(in, headers);

			Method method = parts.length >= 2 ? Method.lookup(parts[0]) : null;
			Response response;
			if (method == null) {
				response = new Response(HttpStatus.BAD_REQUEST, "text/plain", "Malformed request");
			} else {
				String target = parts[1];
				int question = target.indexOf('?');
				String path = decode(question >= 0 ? target.substring(0, question) : target, false);
				Map<String, String> parameters = parseQuery(question >= 0 ? target.substring(question + 1) : null);
				noteRemoteIdentity(headers.get("os"), headers.get("client-identifier"), headers.get("user-agent"));
				try {
					response = dispatch(path, method, headers, parameters);
				} catch (RuntimeException e) {
					logger.error("request " + path + " failed", e);
					response = new Response(HttpStatus.INTERNAL_ERROR, "text/plain", "Internal server error");
				}
				if (response == null) {
					response = new Response(HttpStatus.NOT_FOUND, "text/plain", "Not found: " + path);
				}
			}
			writeResponse(out, response, method == Method.HEAD);
		} catch (IOException e) {
			logger.debug("connection ended: " + e.getMessage());
		} finally {
			openSockets.remove(socket);
			MinoniaIOUtils.closeQuietly(socket);
			if (tempFiles != null) {
				tempFiles.clear();
			}
		}
	}

	private void writeResponse(OutputStream out, Response response, boolean headOnly) throws IOException {
		HttpStatus status = response.getStatus();
		InputStream data = response.getData();
		try {
			StringBuilder head = new StringBuilder();
			head.append("HTTP/1.1 ").append(status.getRequestStatus()).append(' ').append(status.getDescription()).append("\r\n");
			if (response.getMimeType() != null && response.getMimeType().length() > 0) {
				head.append("Content-Type: ").append(response.getMimeType()).append("\r\n");
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			head.append("Date: ").append(dateFormat.format(new Date())).append("\r\n");
			String device = deviceId;
			if (device != null) {
				head.append("device-id: ").append(device).append("\r\n");
			}
			for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
				if (header.getValue() != null) {
					head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
				}
			}
			boolean noBody = status == HttpStatus.NO_CONTENT;
			if (noBody) {
				head.append("Content-Length: 0\r\n");
			} else if (response.getLength() != null) {
				head.append("Content-Length: ").append(response.getLength()).append("\r\n");
			}
			// Without a length the body ends when the connection closes.
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));

			if (!noBody && !headOnly && data != null) {
				byte[] buffer = new byte[COPY_BUFFER];
				int n;
				while ((n = data.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
			out.flush();
		} finally {
			MinoniaIOUtils.closeQuietly(data);
		}
	}

	private static void skipBody(InputStream in, Map<String, String> headers) throws IOException {
		String length = headers.get("content-length");
		if (length != null) {
			long remaining;
			try {
				remaining = Long.parseLong(length.trim());
			} catch (NumberFormatException e) {
				throw new IOException("bad content-length " + length);
			}
			while (remaining > 0) {
				long skipped = in.skip(remaining);
				if (skipped <= 0) {
					if (in.read() == -1) {
						break;
					}
					skipped = 1;
				}
				remaining -= skipped;
			}
		} else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			String sizeLine;
			while ((sizeLine = readLine(in)) != null) {
				int semicolon = sizeLine.indexOf(';');
				int size = Integer.parseInt((semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim(), 16);
				if (size == 0) {
					// trailers end with an empty line
					String trailer;
					while ((trailer = readLine(in)) != null && trailer.length() > 0) {
						// ignored
					}
					break;
				}
				for (int i = 0; i < size; i++) {
					if (in.read() == -1) {
						return;
					}
				}
				readLine(in);
			}
		}
	}

	/**
	 * One line without its CR LF, or null at end of stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (line.size() >= MAX_LINE) {
				throw new IOException("request line too long");
			}
			line.write(c);
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		String text = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
		return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		if (query != null && query.length() > 0) {
			for (String pair : query.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int equals = pair.indexOf('=');
				String name = decode(equals >= 0 ? pair.substring(0, equals) : pair, true);
				String value = equals >= 0 ? decode(pair.substring(equals + 1), true) : "";
				parameters.put(name, value);
			}
		}
		return parameters;
	}

	private static String decode(String text, boolean plusIsSpace) {
		try {
			return URLDecoder.decode(plusIsSpace ? text : text.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}
}
