/*
 * A mutable bean that NetworkContext serializes with Gson, keeping it under current_user on
 * setCurrentUser and parsing it back in loadUser. toPlatformUser and toGameUser copy subsets of
 * its fields into smaller views for the platform and the game. The context field is the only state
 * not carried through storage, so a user read back needs attachContext before that field is set
 * again.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;

import com.baidu.game.publish.base.net.NetworkContext;

import java.io.Serializable;

/**
 * The user a login produced. It is kept in NetworkContext's store and travels as an intent extra.
 */
public class LoginUser implements Serializable {
    private String uid;
    private String accountId;
    private String userName;
    private String displayName;
    private String loginName;
    private boolean hasPhoneNum;
    private boolean hasEmail;
    private String accessToken;
    private String baiduAccessToken;
    private String baiduOauthId;
    private String loginType;
    private String ueda;
    private boolean guest;
    private boolean register;
    /**
     * Key by which the user's stored AccountInfo is found; when it is null no stored account
     * matches, and AccountManager falls back to AccountInfo.from(user).
     */
    private AutoLoginToken autoLoginToken;
    private String extraInfo;
    private long onlineTime;
    /** 1 when the user passed real-name authentication. */
    private int realNameAuth;
    private long antiAddictionTime;
    /**
     * Transient, so both Gson and Java serialization skip it; a user read from the store or from
     * an intent has a null context until attachContext is called.
     */
    private transient Context context;

    /**
     * The logged-in user, else the one kept from the last start.
     */
    public static LoginUser load(Context context) {
        // Returns the in-memory user when one is set; otherwise the stored JSON is parsed on each
        // call, giving a new object every time.
        return NetworkContext.getInstance().loadUser(context);
    }

    public void attachContext(Context context) {
        // Keeps the application context rather than the one passed, so an Activity given here is
        // not held; null clears the field.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * The context argument is not used. Phone binding comes from hasPhoneNum, while email, tokens
     * and anti-addiction data are left out.
     */
    public BDPlatformUser toPlatformUser(Context context) {
        return new BDPlatformUser(uid, userName, displayName, guest, hasPhoneNum);
    }

    public BDGameUser toGameUser() {
        return new BDGameUser(uid, accessToken, accountId);
    }

    public boolean isPhoneBound() {
        return hasPhoneNum;
    }

    public boolean isVerified() {
        // Any value other than 1, including the default 0 of a user that never set it, counts as
        // not verified.
        return realNameAuth == 1;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setHasPhoneNum(boolean hasPhoneNum) {
        this.hasPhoneNum = hasPhoneNum;
    }

    public void setHasEmail(boolean hasEmail) {
        this.hasEmail = hasEmail;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setBaiduAccessToken(String baiduAccessToken) {
        this.baiduAccessToken = baiduAccessToken;
    }

    public void setBaiduOauthId(String baiduOauthId) {
        this.baiduOauthId = baiduOauthId;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setUeda(String ueda) {
        this.ueda = ueda;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public AutoLoginToken getAutoLoginToken() {
        return autoLoginToken;
    }

    public void setAutoLoginToken(AutoLoginToken autoLoginToken) {
        this.autoLoginToken = autoLoginToken;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public void setRealNameAuth(int realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public long getAntiAddictionTime() {
        return antiAddictionTime;
    }

    public void setAntiAddictionTime(long antiAddictionTime) {
        this.antiAddictionTime = antiAddictionTime;
    }
}
