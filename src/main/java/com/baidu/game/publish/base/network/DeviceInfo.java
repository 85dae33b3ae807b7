/*
 * load must run before getFingerprint. It fills in the device id, the manufacturer with the model,
 * and the OS release, which the fingerprint hashes together with the package name.
 */
package com.baidu.game.publish.base.network;

import android.content.Context;
import android.os.Build;

import com.baidu.game.publish.base.utils.DeviceUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What identifies this device and app install to the servers.
 */
public class DeviceInfo {
    private String deviceId;
    private String model;
    private String osVersion;

    public void load(Context context) {
        deviceId = DeviceUtils.getDeviceId(context);
        model = Build.MANUFACTURER + " " + Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
    }

    /**
     * SHA-1 hex of the device id, model, OS version and package name.
     */
    public String getFingerprint(Context context) {
        // Any field still null because load was not called appears as the text "null" here.
        String source = deviceId + "|" + model + "|" + osVersion + "|" + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(source.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0 to 255, so each byte gives
                // exactly two hex digits; for example, -1 gives ff, and the 20-byte digest gives
                // 40 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
