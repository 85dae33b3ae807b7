/*
 * A serializable holder of four plain fields with getters and setters. NetworkContext treats two
 * tokens as the same account when their account types match and their account ids are equal and
 * not null, so the sign and login type play no part in matching.
 */
package com.baidu.game.publish.base.account;

import java.io.Serializable;

/**
 * What a stored account logs in with again: its id type, id and the server's auto-login sign.
 */
public class AutoLoginToken implements Serializable {
    private int accountType;
    private String accountId;
    /**
     * Not compared when matching, so saving a user whose token carries a new sign replaces the
     * stored entry of the same type and id.
     */
    private String autoLoginSign;
    private String loginType;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAutoLoginSign() {
        return autoLoginSign;
    }

    public void setAutoLoginSign(String autoLoginSign) {
        this.autoLoginSign = autoLoginSign;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
