/*
 * Reads values from org.json objects without throwing: absent, null, empty or unparsable input
 * turns into a null result.
 */
package com.baidu.game.publish.base.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads from JSON: a missing key or a null object gives null.
 */
public class JsonUtils {

    public static JSONObject parseObject(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getString(JSONObject json, String key) {
        // A JSON null gives null rather than the text "null"; a number or boolean comes back as
        // its text, so 5 gives "5".
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    public static Boolean getBoolean(JSONObject json, String key) {
        String value = getString(json, key);
        if (value == null) {
            return null;
        }
        // Only "true" in any case or "1" is true; any other present value, such as "yes" or "0",
        // is false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public static Number getNumber(JSONObject json, String key) {
        // isNull is also true for a missing key. A number is returned as stored, a string such as
        // "42" becomes Long 42, and "4.5" or "abc" gives null.
        if (json == null || json.isNull(key)) {
            return null;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            return value == null ? null : Long.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
