/*
 * Queues a download with the system DownloadManager into the Downloads folder of the app's
 * external files directory, with no notification and no downloads-list entry. It also offers small
 * helpers that cut a file name out of a path and test whether a path exists. The id of the latest
 * queued download is kept in a static field for other code to query.
 */
package com.baidu.game.unisdk;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DownloadHelper {
    private static DownloadManager downloadManager;
    /**
     * Holds 0 until startDownload runs; each call overwrites it with the new download's id.
     */
    public static long downloadId;

    /**
     * Returns the text between the last "/" and the last "."; for example "a/b/game.apk" gives
     * "game". Returns null when either character is missing or no "." follows the last "/".
     */
    public String getFileName(String path) {
        int start = path.lastIndexOf("/");
        int end = path.lastIndexOf(".");
        if (start != -1 && end > start) {
            return path.substring(start + 1, end);
        } else {
            return null;
        }
    }

    public Boolean fileExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public void startDownload(Context context, String url, String appName) {
        DownloadManager.Request requestFile = new DownloadManager.Request(Uri.parse(url));
        // Mobile data and Wi-Fi are allowed, but roaming is not (see setAllowedOverRoaming below).
        requestFile.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        requestFile.setVisibleInDownloadsUi(false);
        requestFile.setShowRunningNotification(false);
        requestFile.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        requestFile.setAllowedOverRoaming(false);
        // appName becomes the file name inside the Downloads folder of getExternalFilesDir.
        requestFile.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "/" + appName);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(requestFile);
    }
}
