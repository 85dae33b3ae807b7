package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Reyun Tracking.io analytics SDK, which no registry serves. It sends nothing:
 * events are written to the log, and only after init.
 */
public class Tracking {
    private static String appKey;

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Tracking.appKey = appKey;
        Log.i("Tracking", "init appKey=" + appKey + " channelId=" + channelId);
    }

    public static void setEvent(String eventName) {
        if (appKey != null) {
            Log.i("Tracking", "event " + eventName);
        }
    }
}
