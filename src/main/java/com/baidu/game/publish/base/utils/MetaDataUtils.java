package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Reads the application's manifest meta-data.
 */
public class MetaDataUtils {

    /**
     * The values of the keys that are present; missing keys are left out of the map.
     */
    public static HashMap<String, Object> getMetaData(Context context, String... keys) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : keys) {
                    if (metaData.containsKey(key)) {
                        values.put(key, metaData.get(key));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("meta-data: " + e.getMessage());
        }
        return values;
    }
}
