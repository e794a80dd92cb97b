package com.bridato.rest;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Test helper: a loopback HTTP server answering every request with one canned reply, recording the request. */
public class LoopbackServer {

    public final HttpServer server;
    public int status = 200;
    public String contentType = "application/xml";
    public String body = "";
    public String method;
    public String uri;
    public com.sun.net.httpserver.Headers headers;
    public String requestBody;

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            headers = exchange.getRequestHeaders();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream is = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                in.write(buf, 0, n);
            }
            requestBody = in.toString("UTF-8");
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
