/*
 * Gives a device id that lasts across runs, and display figures read from the context's resources.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.gamesdk.cid.cesium.store.FileStore;

import java.util.UUID;

/**
 * Device id and screen figures.
 */
public class DeviceUtils {
    private static final String DEVICE_ID_FILE = "cuid";

    /**
     * The id kept in the device-id file store; made and stored on first use.
     */
    public static synchronized String getDeviceId(Context context) {
        // The method is synchronized so two first callers cannot each make and store a different
        // id.
        if (context == null) {
            return null;
        }
        FileStore.StoreDir store = new FileStore(context.getApplicationContext()).getStore();
        String id = store.readText(DEVICE_ID_FILE, true);
        if (TextUtils.isEmpty(id)) {
            // A random UUID without its four hyphens, in upper case: 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            // When the write fails null is returned, so no id is handed out that a later call
            // would replace.
            if (!store.writeText(DEVICE_ID_FILE, id, true)) {
                return null;
            }
        }
        return id;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds positive sizes to nearest: 3 dip at density 1.5 is
        // 4.5, plus 0.5 gives 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
