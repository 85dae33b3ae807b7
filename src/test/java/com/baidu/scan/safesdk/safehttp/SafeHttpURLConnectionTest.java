/*
 * Runs a local HttpServer on a free loopback port and drives SafeHttpURLConnection against it.
 * Tests check that the first request and each redirect or 305 proxy hop are matched against the
 * host whitelist and the private-address check. The server, its base URL and the sinkRequests
 * counter are static and shared by all tests. The counter lets a refused request be proven unsent.
 * open builds a connection with a whitelist and a five-second read timeout, and body reads the
 * whole response as a string.
 */
package com.baidu.scan.safesdk.safehttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.baidu.scan.safesdk.exceptions.URLAccessException;
import com.baidu.scan.safesdk.exceptions.URLProtocolException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SafeHttpURLConnectionTest {
    private static HttpServer server;
    private static String base;
    private static final AtomicInteger sinkRequests = new AtomicInteger();

    /**
     * /echo answers "method body header"; the others redirect with the status and Location their
     * path names. /305 answers a request that came through a proxy; /305private names a proxy on
     * another loopback address; /sink counts its requests.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the bound port
        // afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Echoes the method, body and X-A header, so tests can see what a redirect resent; a
        // missing header prints "null".
        server.createContext("/echo", exchange -> answer(exchange, 200, exchange.getRequestMethod() + " "
                + new String(exchange.getRequestBody().readAllBytes()) + " "
                + exchange.getRequestHeaders().getFirst("X-A")));
        server.createContext("/sink", exchange -> {
            sinkRequests.incrementAndGet();
            answer(exchange, 200, "");
        });
        redirect("/302", 302, "/echo");
        redirect("/307", 307, "/echo");
        redirect("/private", 302, "http://10.0.0.1/");
        redirect("/305private", 305, base.replace("127.0.0.1", "127.0.0.2"));
        server.createContext("/305", exchange -> {
            // A request sent through a proxy carries an absolute URI. A direct request gets 305
            // naming this server itself as the proxy.
            if (exchange.getRequestURI().isAbsolute()) {
                answer(exchange, 200, "proxied");
            } else {
                exchange.getResponseHeaders().set("Location", base);
                answer(exchange, 305, "");
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void redirect(String path, int status, String location) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Location", location);
            answer(exchange, status, "");
        });
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes();
        // -1 tells HttpServer that no body follows; 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static SafeHttpURLConnection open(String path, String... whitelist) throws Exception {
        SafeHttpURLConnection connection = new SafeHttpURLConnection(new URL(base + path));
        connection.setWhitelist(whitelist);
        connection.setReadTimeout(5000);
        return connection;
    }

    private static String body(SafeHttpURLConnection connection) throws IOException {
        return new String(connection.getInputStream().readAllBytes());
    }

    @Test
    public void followsRedirectsWithinTheWhitelist() throws Exception {
        SafeHttpURLConnection connection = open("/302", "127.0.0.1");
        connection.setRequestProperty("X-A", "1");
        assertEquals(200, connection.getResponseCode());
        // The two spaces come from the empty GET body, and the header set before the 302 is kept
        // on the redirected request.
        assertEquals("GET  1", body(connection));
    }

    @Test
    public void checkModesDecideAccessToPrivateHosts() throws Exception {
        assertRejected(open("/echo"));
        SafeHttpURLConnection limited = open("/echo", "localhost");
        limited.setCheckMode(SafeHttpURLConnection.Mode.LIMIT);
        assertRejected(limited);
        SafeHttpURLConnection unlimited = open("/echo");
        unlimited.setCheckMode(SafeHttpURLConnection.Mode.UNLIMIT);
        assertEquals(200, unlimited.getResponseCode());
        try {
            // connect() applies the same refusal as getResponseCode.
            open("/echo").connect();
            fail();
        } catch (URLAccessException expected) {
        }
        try {
            // A non-HTTP scheme is refused in the constructor.
            new SafeHttpURLConnection(new URL("file:///etc/passwd"));
            fail();
        } catch (URLProtocolException expected) {
        }
    }

    @Test
    public void redirectToAPrivateHostIsRejected() throws Exception {
        assertRejected(open("/private", "127.0.0.1"));
        assertRejected(open("/305private", "127.0.0.1"));
    }

    @Test
    public void postBodyIsDroppedOn302AndResentOn307() throws Exception {
        // A 302 turns POST into GET with neither body nor X-A, a 307 keeps method, body and
        // header, and a direct chunked POST arrives intact.
        assertEquals("GET  null", post("/302", false));
        assertEquals("POST body 1", post("/307", false));
        assertEquals("POST body 1", post("/echo", true));
    }

    @Test
    public void streamingPostToARefusedHostSendsNothing() throws Exception {
        // No whitelist, so the loopback host is refused somewhere between opening the output
        // stream and writing the four fixed-length bytes.
        SafeHttpURLConnection connection = open("/sink");
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(4);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("body".getBytes());
            fail();
        } catch (URLAccessException expected) {
        }
        // The sink saw no request, so nothing went out before the refusal.
        assertEquals(0, sinkRequests.get());
    }

    @Test
    public void useProxyAnswerIsFollowedThroughTheProxy() throws Exception {
        // The connection retries through the server named in the 305 Location as a proxy and
        // receives "proxied".
        assertEquals("proxied", body(open("/305", "127.0.0.1")));
    }

    /**
     * Writes "body" with X-A set; streaming selects chunked mode, otherwise the connection holds
     * the body itself.
     */
    private static String post(String path, boolean streaming) throws Exception {
        SafeHttpURLConnection connection = open(path, "127.0.0.1");
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-A", "1");
        connection.setDoOutput(true);
        if (streaming) {
            connection.setChunkedStreamingMode(0);
        }
        connection.getOutputStream().write("body".getBytes());
        return body(connection);
    }

    /**
     * getResponseCode is the first call that opens the connection here, so the refusal must
     * surface from it.
     */
    private static void assertRejected(SafeHttpURLConnection connection) throws IOException {
        try {
            connection.getResponseCode();
            fail();
        } catch (URLAccessException expected) {
        }
    }
}
