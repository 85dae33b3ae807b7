package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TalkingData game analytics SDK, which no registry serves. It sends nothing:
 * init is written to the log.
 */
public class TalkingDataGA {

    public static void init(Context context, String appId, String channelId) {
        Log.i("TalkingDataGA", "init appId=" + appId + " channelId=" + channelId);
    }
}
