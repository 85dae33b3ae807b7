/*
 * Subclasses set the action id and request mode in their constructors, override buildParams to
 * fill Params, and override handleResponse to read Data into result.second. execute runs
 * synchronously on the caller's thread and blocks on the network. A failure in transport or
 * parsing returns RESULT_NETWORK_ERROR with the message in result.first. Otherwise execute returns
 * the server's ResultCode, or RESULT_INVALID_RESPONSE when handleResponse rejects a reply coded 0.
 */
package com.baidu.game.publish.base.net;

import android.content.Context;

import com.baidu.game.publish.base.net.model.Result;
import com.baidu.game.publish.base.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to the passport server. It posts the envelope (action id, request mode, app id,
 * package name and the params from buildParams) as JSON and reads the reply's ResultCode,
 * ResultMsg and Data, which handleResponse turns into the result.
 */
public abstract class PassportRequest<T> {
    /** No reply, or a reply that is not the passport envelope. */
    public static final int RESULT_NETWORK_ERROR = -1;
    /** The server answered 0, but a field of its data is missing or invalid. */
    public static final int RESULT_INVALID_RESPONSE = -2;

    /**
     * Applied to connecting and to reading, so a stalled server makes execute wait before it fails
     * with RESULT_NETWORK_ERROR.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final String url;
    private final NetworkContext networkContext;
    private int requestMode;
    private short actionId;
    /**
     * Set by execute from ResultMsg just before handleResponse runs. The base handleResponse
     * copies it into result.first, so overrides call super first and may then replace the message.
     */
    private String resultMessage;

    protected PassportRequest(Context context, String url, NetworkContext networkContext) {
        this.context = context;
        this.url = url;
        this.networkContext = networkContext;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    public void setActionId(short actionId) {
        this.actionId = actionId;
    }

    public Context getContext() {
        return context;
    }

    public NetworkContext getNetworkContext() {
        return networkContext;
    }

    protected String getUrl() {
        return url;
    }

    protected JSONObject buildParams(NetworkContext networkContext) throws JSONException {
        return new JSONObject();
    }

    /**
     * Leaves the server's message in result.first. False marks the reply unusable.
     */
    protected boolean handleResponse(NetworkContext networkContext, int retCode, Result<String, T> result, JSONObject data) {
        result.first = resultMessage;
        return true;
    }

    public String missingField(String name) {
        return "missing field: " + name;
    }

    public String invalidField(String name) {
        return "invalid field: " + name;
    }

    /**
     * Sends the request on the calling thread and fills result; returns the code for the caller.
     */
    public int execute(Result<String, T> result) {
        JSONObject reply;
        try {
            JSONObject envelope = new JSONObject();
            envelope.put("ActionID", actionId);
            envelope.put("RequestMode", requestMode);
            envelope.put("AppID", networkContext.getAppId());
            envelope.put("PackageName", networkContext.getPackageName());
            // OAID is sent only after the game has handed one over; until then the key is left
            // out, not sent as null.
            if (networkContext.getOaid() != null) {
                envelope.put("OAID", networkContext.getOaid());
            }
            envelope.put("Params", buildParams(networkContext));
            reply = new JSONObject(post(getUrl(), envelope.toString()));
            // A 200 reply that is valid JSON but has no ResultCode is handled the same as a
            // network failure.
            if (!reply.has("ResultCode")) {
                throw new JSONException("no ResultCode");
            }
        } catch (IOException | JSONException | RuntimeException e) {
            LogUtils.error("PassportRequest", "action " + actionId + ": " + e);
            // result.second is left untouched here, so callers check the returned code before
            // reading it.
            result.first = "network error: " + e.getMessage();
            return RESULT_NETWORK_ERROR;
        }
        // A ResultCode that is present but not numeric still falls back to -1, so it reports like
        // a network error.
        int retCode = reply.optInt("ResultCode", RESULT_NETWORK_ERROR);
        resultMessage = reply.optString("ResultMsg", null);
        if (handleResponse(networkContext, retCode, result, reply.optJSONObject("Data"))) {
            return retCode;
        }
        // Example: the server answers 0, but Data lacks ServerTime, so handleResponse returns
        // false and execute returns -2. A nonzero server code is returned unchanged whatever
        // handleResponse says.
        return retCode == 0 ? RESULT_INVALID_RESPONSE : retCode;
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status but 200 ends the request without reading the response body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws.
            connection.disconnect();
        }
    }
}
