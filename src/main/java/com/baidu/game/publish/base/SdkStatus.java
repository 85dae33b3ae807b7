package com.baidu.game.publish.base;

/**
 * Whether the SDK finished its init.
 */
public class SdkStatus {
    private static final SdkStatus INSTANCE = new SdkStatus();
    private volatile boolean ready;

    public static SdkStatus getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return ready;
    }
}
