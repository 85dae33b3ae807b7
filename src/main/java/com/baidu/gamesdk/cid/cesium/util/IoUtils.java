package com.baidu.gamesdk.cid.cesium.util;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes the stream if there is one; a failure to close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }
}
