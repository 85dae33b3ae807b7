/*
 * A serializable snapshot of a login user's account fields, built by from, so the account can be
 * stored and listed without keeping the LoginUser itself.
 */
package com.baidu.game.publish.base.account;

import java.io.Serializable;

/**
 * An account stored on this device, as the account list shows it.
 */
public class AccountInfo implements Serializable {
    private String uid;
    private String userName;
    private String displayName;
    /**
     * Serializing an AccountInfo also serializes this token, so the token must be serializable for
     * the write to succeed.
     */
    private AutoLoginToken autoLoginToken;
    private String extraInfo;

    public static AccountInfo from(LoginUser user) {
        // The user is read without a null check, so from needs a non-null user.
        AccountInfo info = new AccountInfo();
        info.uid = user.getUid();
        info.userName = user.getUserName();
        info.displayName = user.getDisplayName();
        info.autoLoginToken = user.getAutoLoginToken();
        info.extraInfo = user.getExtraInfo();
        return info;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AutoLoginToken getAutoLoginToken() {
        return autoLoginToken;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
