/*
 * Success needs four steps in order: a 200 status, a full copy into path plus ".part", a rename
 * onto path, and a VideoCache entry. Only after all four is complete(path) called. Any IOException
 * on the way deletes the partial file and passes the exception text to error.
 */
package videoad.sdk.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频下载：download 返回一个尚未启动的线程，调用方 start() 后在该线程中把 url 下载到 path，
 * 完成或失败时在该线程中回调。
 */
public class Downloader {

    /**
     * Both methods run on the download thread, so an implementation that touches views must hand
     * off to the main thread itself.
     */
    public interface DownloadCallback {
        void complete(String path);

        void error(String e);
    }

    public static Thread download(final String url, final String path, final DownloadCallback callback) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // 先写临时文件，完整下载后才改名，半截文件不会被当作已缓存
                File target = new File(path);
                File part = new File(path + ".part");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    // A non-200 status becomes an IOException so it shares the catch path. For
                    // example, a 404 deletes the part file and error receives
                    // "java.io.IOException: HTTP 404".
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    // renameTo reports failure by returning false rather than throwing, so the
                    // failure is converted here. The cache entry and complete run only once the
                    // file sits at path.
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot write " + path);
                    }
                    VideoCache.getInstance().put(url, path);
                    callback.complete(path);
                } catch (IOException e) {
                    part.delete();
                    callback.error(e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
