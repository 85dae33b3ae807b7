package com.baidu.crabsdk;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the crash-reporting SDK com.baidu.crabsdk, which no registry serves. It reports nothing:
 * init is written to the log.
 */
public class CrabSDK {

    public static void init(Application application, String appKey) {
        Log.i("CrabSDK", "init appKey=" + appKey);
    }
}
