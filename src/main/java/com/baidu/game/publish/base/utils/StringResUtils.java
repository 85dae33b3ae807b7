package com.baidu.game.publish.base.utils;

import android.content.Context;

/**
 * Reads a string resource by name; the name itself when there is no such string.
 */
public class StringResUtils {

    public static String getString(Context context, String name) {
        int id = ResourceUtils.getStringId(context, name);
        return id == 0 ? name : context.getString(id);
    }
}
