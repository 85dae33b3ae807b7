/*
 * Downloads an image over HTTP, decodes it and saves it as a JPEG with a random name in the DATA
 * folder under the app's external files directory, then reports through one static callback.
 * donwloadImg drives the path: getImage fetches the bytes with readStream, BitmapFactory decodes
 * them, saveFile writes the file and asks the media scanner to index it, and success receives the
 * raw bytes. Each thread reads the callback only when it finishes, so whichever callback is set at
 * that moment is the one called. getFilePath is a separate helper that picks external or internal
 * storage.
 */
package com.baidu.game.unisdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * All state is static, so every download shares one callback; each keeps its own bytes and bitmap.
 */
public class IntersitialDownImage {
    private static String mFileName = "Image";
    private static DownCallBack downCallBack;

    public interface DownCallBack{
        void success(byte[] downBytes);
        void fail(String errorMessage);
    }

    /**
     * Fetches, decodes and saves the image on a new thread. success runs on that thread, so
     * listeners must post to the UI thread before touching views. An error or a non-200 reply
     * calls fail, on the same thread.
     */
    public static void donwloadImg(final Activity activity, final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = getImage(imageUrl);
                    if (data != null) {
                        // decodeByteArray returns null for bytes that are not an image; compress
                        // on null then throws, and the catch below reports it through fail.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        saveFile(bitmap, mFileName,activity);
                        if (downCallBack != null) {
                            downCallBack.success(data);
                        }
                    } else if (downCallBack != null) {
                        downCallBack.fail("no image: " + imageUrl);
                    }
                } catch (Exception e) {
                    // Network, decode and write errors all end here.
                    e.printStackTrace();
                    if (downCallBack != null) {
                        downCallBack.fail(e.toString());
                    }
                }
            }
        }).start();

    }
    public static void setDownCallBack(DownCallBack downCallBack) {
        IntersitialDownImage.downCallBack = downCallBack;
    }
    //存放路径
    public static String getFilePath(Context context, String dirName) {
        String filePath;

        // External storage is used only when mounted; otherwise the path is a folder named dirName
        // under the internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filePath = context.getExternalFilesDir(dirName).getAbsolutePath();
        } else {
            filePath = context.getFilesDir() + File.separator + dirName;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }

        return filePath;
    }

    public static byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connecting, and each read, times out after 5000 ms.
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        // Only a 200 reply returns a body; any other status returns null, which donwloadImg
        // reports as "no image".
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inStream = conn.getInputStream();
            byte[] data = readStream(inStream);
            return data;
        }
        conn.disconnect();
        return null;
    }

    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Copies at most 1024 bytes per read until read returns -1; a 2500-byte body usually goes
        // as 1024, 1024 and 452.
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } finally {
            // Both streams close even if a read throws; closing a ByteArrayOutputStream has no
            // effect, so toByteArray still works afterwards.
            outStream.close();
            inStream.close();
        }
        return outStream.toByteArray();

    }

    /**
     * 保存文件
     *
     */
    public static void saveFile(Bitmap bitmap, String fileName, Activity activity) throws IOException {
        // A fresh UUID name on each call, so saves never overwrite each other and the folder gains
        // one file per successful download.
        fileName = UUID.randomUUID().toString()+".jpg";


            File outputFile = new File(activity.getExternalFilesDir("").getAbsolutePath() + "/DATA");
            if (!outputFile.exists()) {
                outputFile.mkdirs();
            }
            File file = new File(outputFile + "/" + fileName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // Re-encoded as JPEG at quality 80 whatever the source format, matching the .jpg
                // name.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            } finally {
                // Closed in finally so the file is released even if compress throws.
                bos.close();
            }
            // Asks the media scanner to index the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            activity.sendBroadcast(intent);
        }

}
