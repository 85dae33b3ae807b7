/*
 * Holds the app id, app key, game mode, ads flag and orientation. OPlatformInternal.init accepts
 * the settings only with a positive numeric app id, a non-empty key, a game mode and one of the
 * two orientation constants.
 */
package com.baidu.game.publish.base.operation;

/**
 * The operation platform's settings, translated by OPHelper from the game's settings.
 */
public class BDPlatformSettings {
    /**
     * These are the values orient may hold; any other number makes init refuse the settings.
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

    public enum GameMode {
        ONLINE, SINGLE
    }

    private GameMode gameMode;
    private String appid;
    private String appkey;
    private boolean enableAds;
    private int orient;

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setEnableAds(boolean enableAds) {
        this.enableAds = enableAds;
    }

    public int getOrient() {
        return orient;
    }

    public void setOrient(int orient) {
        this.orient = orient;
    }
}
