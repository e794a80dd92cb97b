package com.bridato.rest;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: a loopback HTTP server with canned replies. A reply is chosen by the longest
 * matching route ("GET /user/u1/usage" matches any request of that method whose path starts so);
 * without one, the default status, type and body answer. Every request is recorded.
 */
public class LoopbackServer {

    /** One canned reply. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final String body;
        /**
         * Applied after Content-Type is set, so a "Content-Type" entry here replaces contentType.
         */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /**
         * Returns this so headers can be chained onto the Reply that route returns.
         */
        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public final HttpServer server;
    public int status = 200;
    public String contentType = "application/xml";
    public String body = "";
    public final Map<String, Reply> routes = new LinkedHashMap<>();
    /** "METHOD uri" of every request, in order. */
    public final List<String> requests = new ArrayList<>();
    /** The request bodies, in order. */
    public final List<String> requestBodies = new ArrayList<>();
    /**
     * The fields from here down describe only the latest request; each request overwrites them.
     */
    public String method;
    public String uri;
    public Headers headers;
    public String requestBody;

    public LoopbackServer() throws IOException {
        this(0);
    }

    /** A server on the given port (0: any free one). */
    public LoopbackServer(int port) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // The lock on the server object keeps the recorded fields and lists updated together;
            // the route lookup below runs outside it.
            synchronized (this) {
                method = exchange.getRequestMethod();
                uri = exchange.getRequestURI().toString();
                headers = exchange.getRequestHeaders();
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                InputStream is = exchange.getRequestBody();
                byte[] buf = new byte[4096];
                // Reads until read returns -1 at the end of the body.
                for (int n; (n = is.read(buf)) > 0; ) {
                    in.write(buf, 0, n);
                }
                requestBody = in.toString("UTF-8");
                requests.add(method + " " + uri);
                requestBodies.add(requestBody);
            }
            // Built from the default fields at the time of the request, so changing status or body
            // affects only later requests.
            Reply reply = new Reply(status, contentType, body);
            int best = -1;
            for (Map.Entry<String, Reply> route : routes.entrySet()) {
                String key = route.getKey();
                // With routes "GET /shares" (11 chars) and "GET /shares/count" (17 chars), the
                // request "GET /shares/count?x=1" matches both, and the longer key wins. Matching
                // is a plain prefix test, so "GET /a" also matches "GET /abc".
                if ((method + " " + uri).startsWith(key) && key.length() > best) {
                    reply = route.getValue();
                    best = key.length();
                }
            }
            byte[] bytes = reply.body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            // An empty body or a HEAD request gets a length of -1, which tells HttpServer that no
            // body follows.
            boolean noBody = bytes.length == 0 || "HEAD".equals(method);
            exchange.sendResponseHeaders(reply.status, noBody ? -1 : bytes.length);
            // Closing the response stream ends the exchange, even when nothing is written.
            try (OutputStream os = exchange.getResponseBody()) {
                if (!noBody) {
                    os.write(bytes);
                }
            }
        });
        server.start();
    }

    /** Answers requests starting with "METHOD /path" with this reply. */
    public Reply route(String methodAndPath, int status, String contentType, String body) {
        Reply reply = new Reply(status, contentType, body);
        routes.put(methodAndPath, reply);
        return reply;
    }

    /**
     * Uses the port actually bound, so it also works when the server was created with port 0.
     */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        // A delay of 0 closes at once; later requests fail to connect.
        server.stop(0);
    }
}
