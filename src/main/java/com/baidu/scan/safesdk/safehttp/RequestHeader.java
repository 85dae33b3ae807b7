package com.baidu.scan.safesdk.safehttp;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The request headers the caller set, kept so that they can be copied onto the connection opened
 * for a redirect. Names are case-insensitive, as in HTTP.
 */
class RequestHeader {
    private Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Replaces every value of the field.
     */
    void set(String field, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        headers.put(field, values);
    }

    /**
     * Adds a value, keeping those already set.
     */
    void add(String field, String value) {
        List<String> values = headers.get(field);
        if (values == null) {
            set(field, value);
        } else {
            values.add(value);
        }
    }

    void setConnectionHeader(HttpURLConnection connection) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            List<String> values = e.getValue();
            connection.setRequestProperty(e.getKey(), values.get(0));
            for (int i = 1; i < values.size(); i++) {
                connection.addRequestProperty(e.getKey(), values.get(i));
            }
        }
    }

    /**
     * The header names joined by commas, as URLPermission expects after "METHOD:".
     */
    String getHeaderNamesInList() {
        return String.join(",", headers.keySet());
    }
}
