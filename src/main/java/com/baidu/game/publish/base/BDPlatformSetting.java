package com.baidu.game.publish.base;

/**
 * The settings PlatformSdkHolder.init reads. It is the game's BDGameSDKSetting, so its SDKMode and
 * Domain are the same values the game set.
 */
public class BDPlatformSetting extends BDGameSDKSetting {
    private int uidPreferType;

    public String getAppId() {
        return String.valueOf(getAppID());
    }

    public SDKMode getSdkMode() {
        return getMode();
    }

    public int getUidPreferType() {
        return uidPreferType;
    }
}
