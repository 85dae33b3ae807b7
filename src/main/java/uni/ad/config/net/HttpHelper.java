/*
 * Fetches a URL with a blocking GET and turns the body into a JSONObject. Connection, status and
 * parse failures all become a null result, so callers need only one check.
 */
package uni.ad.config.net;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告配置接口的 HTTP 请求。
 */
public class HttpHelper {

    /**
     * GET url 并把应答解析为 JSON；网络错误、非 200 应答或应答不是 JSON 对象时返回 null。
     * 在调用线程中同步执行，不可在主线程调用。
     */
    public static JSONObject requestJson(String url, Application application) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading are each capped at ten seconds (10 * 1000 ms). A stalled
            // server ends in a caught SocketTimeoutException, which is an IOException, and so
            // returns null.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            // Any status other than 200, including other 2xx codes, returns null before the body
            // is read. The finally block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
            }
            // The whole body is buffered and then decoded as UTF-8. A JSON array or plain text
            // fails the JSONObject constructor and ends in the catch block.
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
