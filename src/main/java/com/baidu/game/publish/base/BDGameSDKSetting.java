/*
 * A plain settings bean the game fills before init, which SdkCore.init copies field by field into
 * a BDPlatformSetting. Until they are set, mode is ONLINE, domain is RELEASE, orientation is null,
 * the app id is 0 and ads are off.
 */
package com.baidu.game.publish.base;

/**
 * The game's SDK settings: app id and key, screen orientation, network mode, server domain, ads.
 */
public class BDGameSDKSetting {

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    public enum SDKMode {
        /**
         * After init Constant.sdkMode holds this value, and anything but ONLINE sends
         * SdkCore.loginAuto straight to the guest login.
         */
        ONLINE, WEAK_LINE
    }

    public enum Domain {
        /**
         * Constant.updateDefaultURL picks the debug passport and pay URLs only for DEBUG. Any
         * other value gets the release URLs, unless a system property names others.
         */
        RELEASE, DEBUG;

        // The platform settings name the same two values DOMAIN_ONLINE and DOMAIN_DEBUG.
        public static final Domain DOMAIN_ONLINE = RELEASE;
        public static final Domain DOMAIN_DEBUG = DEBUG;
    }

    private long appID;
    private String appKey;
    private Orientation orientation;
    private SDKMode mode = SDKMode.ONLINE;
    private Domain domain = Domain.RELEASE;
    private boolean enableAds;

    public long getAppID() {
        return appID;
    }

    public void setAppID(long appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public SDKMode getMode() {
        return mode;
    }

    public void setMode(SDKMode mode) {
        this.mode = mode;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public boolean isEnableAds() {
        return enableAds;
    }

    public void setEnableAds(boolean enableAds) {
        this.enableAds = enableAds;
    }
}
