package com.baidu.game.publish.base.utils;

import android.content.Context;

/**
 * Looks resources up by name in the host package; 0 when there is none.
 */
public class ResourceUtils {

    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }
}
