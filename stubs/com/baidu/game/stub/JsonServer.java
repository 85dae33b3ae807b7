/*
 * Shared part of the stand-in servers PassportServer and PayServer (the platform's own servers are
 * not available here): a plain JDK HttpServer on 127.0.0.1 and a free port that takes the SDK's
 * JSON envelope posted to one path and writes back the JSON reply (ResultCode, ResultMsg, Data).
 */
package com.baidu.game.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JsonServer {
    public static final int OK = 0;
    public static final int ERR_REQUEST = 1;

    private final String path;
    private HttpServer server;
    private ExecutorService executor;

    JsonServer(String path) {
        this.path = path;
    }

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
            server = null;
        }
    }

    /** The reply to one request envelope (ActionID, AppID, Params and what else the SDK sends). */
    abstract JsonObject respond(JsonObject request);

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            reply = respond(JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject());
        } catch (RuntimeException e) {
            reply = reply(ERR_REQUEST, "bad request: " + e, null);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static JsonObject reply(int code, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ResultCode", code);
        reply.addProperty("ResultMsg", message);
        if (data != null) {
            reply.add("Data", data);
        }
        return reply;
    }

    static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
