package com.baidu.game.publish.base.account;

/**
 * The logged-in user as the game sees it; empty when nobody is logged in.
 */
public class BDGameUser {
    private String uid;
    private String accessToken;
    private String accountId;

    public BDGameUser() {
    }

    BDGameUser(String uid, String accessToken, String accountId) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.accountId = accountId;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountId() {
        return accountId;
    }
}
