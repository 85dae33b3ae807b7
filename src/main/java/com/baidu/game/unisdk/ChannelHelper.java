/*
 * Gathers the channel name and the app, OS and locale details that go with reported data. The
 * channel is stored per instance; the other values are read fresh from the context or Build on
 * each call.
 */
package com.baidu.game.unisdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 上报数据用的渠道与设备信息。
 */
public class ChannelHelper {
    /**
     * Empty until setChannel is called, so it is not null unless null is set.
     */
    private String channel = "";

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * 应用的 versionName；取不到时为空串。
     */
    public String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A manifest without versionName yields null, which is mapped to an empty string like
            // the not-found case.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The Android release string; static because it needs no context.
     */
    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 当前语言设置的国家码，如 "CN"；未设置国家时为空串。
     */
    public String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
