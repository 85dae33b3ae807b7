/*
 * Holds one process-wide set of SDK settings: account and channel ids, keys, the stats provider,
 * ad and tracking ids, plus two flags. Callers reach it only through getInstance(). Most values
 * are plain fields with getter and setter pairs and no validation or synchronization. The ad
 * wrappers read isInitialized() in their constructors, so setInitialized(true) has to come before
 * they are built for them to include a TopOn source.
 */
package com.baidu.game.unisdk;

/**
 * SDK配置相关值的初始化。
 */
public class SdkConfig {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static SdkConfig instance = new SdkConfig();

    private SdkConfig() {

    }

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * channelId, appId and appSecret are public. Code can write them directly and skip the
     * setters.
     */
    public String channelId = "";

    String appKeyName = "CRAB_APPKEY";

    String cpAppKey = "YOUR_CP_APP_KEY";
    public String appId = "YOUR_APP_ID";
    public String appSecret = "YOUR_APP_SECRET";
    String cpKey = "YOUR_CP_KEY";
    String defaultTag = "_default_";

    /**
     * Stays "TalkingData" unless setStatsProvider changes it.
     */
    String statsProvider = "TalkingData";

    /**
     * These ids and keys start empty. Only their setters fill them.
     */
    String adsAppId = "";
    String topOnAppId = "";
    String topOnAppKey = "";
    String trackingIoAppKey = "";
    String trackingIoChannelId = "";
    String talkingDataAppId = "";
    String talkingDataChannelId = "";
    String crabAppKey = "";

    /**
     * Set by UniSDK.initSDK: true only when the manifest names a TopOn app id.
     */
    private boolean topOnEnabled = false;

    /**
     * Distinct from topOnEnabled: the ad wrappers decide whether to create a TopOn ad from this
     * flag alone.
     */
    private boolean initialized = false;

    public String getChannelId() {
        return channelId;
    }

    public String getAppKeyName() {
        return appKeyName;
    }

    public String getCpAppKey() {
        return cpAppKey;
    }

    public String getStatsProvider() {
        return statsProvider;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getCpKey() {
        return cpKey;
    }

    public String getDefaultTag() {
        return defaultTag;
    }

    public String getAdsAppId() {
        return adsAppId;
    }

    public String getTopOnAppId() {
        return topOnAppId;
    }

    public String getTopOnAppKey() {
        return topOnAppKey;
    }

    public String getTrackingIoAppKey() {
        return trackingIoAppKey;
    }

    public String getTrackingIoChannelId() {
        return trackingIoChannelId;
    }

    public String getTalkingDataAppId() {
        return talkingDataAppId;
    }

    public String getTalkingDataChannelId() {
        return talkingDataChannelId;
    }

    public String getCrabAppKey() {
        return crabAppKey;
    }

    /**
     * Only reports the flag. Nothing shown here reads it to choose an ad source.
     */
    public boolean isTopOnEnabled() {
        return topOnEnabled;
    }


    public boolean isInitialized() {
        return initialized;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setAppKeyName(String appKeyName) {
        this.appKeyName = appKeyName;
    }

    public void setCpAppKey(String cpAppKey) {
        this.cpAppKey = cpAppKey;
    }

    public void setStatsProvider(String statsProvider) {
        this.statsProvider = statsProvider;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setCpKey(String cpKey) {
        this.cpKey = cpKey;
    }

    public void setDefaultTag(String defaultTag) {
        this.defaultTag = defaultTag;
    }

    /**
     * Affects only wrappers built after this call. Existing BDUniSDKInterstitial and
     * BDUniSDKRewardedVideo objects keep the choice they made at construction.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setAdsAppId(String adsAppId) {
        this.adsAppId = adsAppId;
    }

    public void setTopOnAppId(String topOnAppId) {
        this.topOnAppId = topOnAppId;
    }

    public void setTopOnAppKey(String topOnAppKey) {
        this.topOnAppKey = topOnAppKey;
    }

    public void setTrackingIoAppKey(String trackingIoAppKey) {
        this.trackingIoAppKey = trackingIoAppKey;
    }

    public void setTrackingIoChannelId(String trackingIoChannelId) {
        this.trackingIoChannelId = trackingIoChannelId;
    }

    public void setTalkingDataAppId(String talkingDataAppId) {
        this.talkingDataAppId = talkingDataAppId;
    }

    public void setTalkingDataChannelId(String talkingDataChannelId) {
        this.talkingDataChannelId = talkingDataChannelId;
    }

    public void setCrabAppKey(String crabAppKey) {
        this.crabAppKey = crabAppKey;
    }

    public void setTopOnEnabled(boolean topOnEnabled) {
        this.topOnEnabled = topOnEnabled;
    }
}
