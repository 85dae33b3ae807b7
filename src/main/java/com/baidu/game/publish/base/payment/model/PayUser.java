package com.baidu.game.publish.base.payment.model;

import com.baidu.game.publish.base.account.LoginUser;

/**
 * The logged-in user as the payment server knows it: uid and access token.
 */
public class PayUser {
    private String uid;
    private String accessToken;

    public static PayUser from(LoginUser user) {
        PayUser payUser = new PayUser();
        payUser.uid = user.getUid();
        payUser.accessToken = user.getAccessToken();
        return payUser;
    }
}
