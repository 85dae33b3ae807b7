/*
 * Writes to the Android log under the tag BDGameSDK unless a tag is given; log and logWithTag
 * write at debug level.
 */
package com.baidu.game.publish.base.utils;

import android.util.Log;

/**
 * The SDK's log. LogUtil is the same class under its other name.
 */
public class LogUtils {
    public static final String TAG = "BDGameSDK";

    public static void verbose(String msg) {
        // String.valueOf turns a null message into "null", so Log never gets a null text.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        debug(tag, msg);
    }
}
