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
 * All state is static, so every download shares one callback, data buffer and bitmap.
 */
public class IntersitialDownImage {
    private static String mFileName = "Image";
    private static DownCallBack downCallBack;

    public interface DownCallBack{
        void success(byte[] downBytes);
        void fail(String errorMessage);
    }

    private static byte[] data;

    private static Bitmap mBitmap;

    /**
     * Fetches, decodes and saves the image on a new thread. success runs on that thread, so
     * listeners must post to the UI thread before touching views. Errors are only printed, a
     * non-200 reply calls nothing, and fail is never called from here.
     */
    public static void donwloadImg(final Activity activity, final String filePaths) {
        data = new byte[0];
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    data = getImage(filePaths);
                    if (data != null) {
                        mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        saveFile(mBitmap, mFileName,activity);
                        if (downCallBack != null) {
                            downCallBack.success(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filePath = context.getExternalFilesDir(dirName).getAbsolutePath();
        } else {
            filePath = context.getFilesDir() + File.separator + dirName;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return filePath;
    }

    public static byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connecting times out after 5000 ms; no read timeout is set.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        // Any status other than 200 returns null, and the image is skipped.
        if (conn.getResponseCode() == 200) {
            byte[] data = readStream(inStream);
            return data;
        }
        return null;
    }

    /**
     * Reads to the end in 1024-byte chunks, then closes both streams.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();

    }

    /**
     * 保存文件
     *
     */
    public static void saveFile(Bitmap bitmap, String fileName, Activity activity) throws IOException {
        // The fileName argument is replaced by a random UUID name, so each call writes a new file
        // in DATA, the folder BDInterstitial scans. The image is re-encoded as JPEG at quality 80
        // whatever its source format.
        fileName = UUID.randomUUID().toString()+".jpg";


            File outputFile = new File(activity.getExternalFilesDir("").getAbsolutePath() + "/DATA");
            if (!outputFile.exists()) {
                outputFile.mkdirs();
            }
            File file = new File(outputFile + "/" + fileName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            // Asks the media scanner to index the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            activity.sendBroadcast(intent);
        }

}
