package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the TopOn (AnyThink) ad network SDK's ATSDK, which no registry serves. init keeps
 * the app id and key; the stand-in's ads load only after an init with both set.
 */
public class ATSDK {
    private static Context context;
    private static String appId;
    private static String appKey;

    public static void init(Context context, String appId, String appKey) {
        ATSDK.context = context.getApplicationContext();
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
        Log.i("ATSDK", "init appId=" + appId);
    }

    /**
     * Stand-in only (not a TopOn member): whether init has run with an app id and key.
     */
    public static boolean isInited() {
        return context != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }
}
