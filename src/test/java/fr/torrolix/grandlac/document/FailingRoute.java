/*
 * Starts a loopback HTTP server and points the standin.url system property at it, so calls that
 * read the property after construction reach this server; close() puts the saved address back and
 * stops it. A request whose path ends with the route is counted and answered 500 with no body. Any
 * other request is replayed to the saved address with the same method, Content-Type and body, and
 * its status, body and Content-Type are copied back to the caller.
 */
package fr.torrolix.grandlac.document;

import com.sun.net.httpserver.HttpServer;

import okio.Okio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A failing network for one route: while open, the app's web-service calls go through this hop,
 * which answers requests to the given route with HTTP 500 and passes every other on to the
 * stand-in server.
 */
final class FailingRoute implements AutoCloseable {
    /**
     * Read before the constructor overwrites the property; close() writes this value back.
     */
    private final String server = System.getProperty("standin.url");
    private final HttpServer http;
    private final AtomicInteger failures = new AtomicInteger();

    FailingRoute(String route) throws IOException {
        // Port 0 lets the system choose a free port, which is read back when the property is set.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // The request body is drained in both branches, so a failed request is also fully read
            // before it is answered.
            byte[] body = Okio.buffer(Okio.source(ex.getRequestBody())).readByteArray();
            int code = 500;
            byte[] answer = new byte[0];
            // getPath excludes the query string, and the suffix test fails any path ending in the
            // route, e.g. both "/route" and "/a/route".
            if (ex.getRequestURI().getPath().endsWith(route)) {
                failures.incrementAndGet();
            } else {
                HttpURLConnection c = (HttpURLConnection) new URL(server + ex.getRequestURI()).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                if (body.length > 0) {
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body);
                    }
                }
                code = c.getResponseCode();
                // HttpURLConnection gives a 4xx or 5xx body only through getErrorStream, which can
                // be null when there is no body, so answer then stays empty.
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    answer = in == null ? answer : Okio.buffer(Okio.source(in)).readByteArray();
                }
                ex.getResponseHeaders().set("Content-Type", c.getContentType());
            }
            // A length of -1 tells HttpServer that no body follows, because 0 would mean a chunked
            // body of unknown length.
            ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
        System.setProperty("standin.url", "http://localhost:" + http.getAddress().getPort());
    }

    int failures() {
        return failures.get();
    }

    @Override
    public void close() {
        System.setProperty("standin.url", server);
        http.stop(0);
    }
}
