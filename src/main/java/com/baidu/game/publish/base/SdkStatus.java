package com.baidu.game.publish.base;

/**
 * Whether the SDK finished its init, as InitTracker recorded it.
 */
public class SdkStatus {
    private static final SdkStatus INSTANCE = new SdkStatus();

    public static SdkStatus getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return InitTracker.getInstance().isInitSuccess();
    }
}
