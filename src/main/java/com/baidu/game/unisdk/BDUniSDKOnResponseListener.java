/*
 * Callbacks the game implements to receive init, login, payment, lost-order, exit, account-switch
 * and session-expiry results. Each handler class in this package forwards one SDK response into
 * one of them.
 */
package com.baidu.game.unisdk;

/**
 * 游戏回调事件监听
 */
public interface BDUniSDKOnResponseListener {
    /**
     * 初始化回调
     */
    void onInitGameResponse(int resultCode, String resultMsg);

    /**
     * 登录回调
     */
    void onLoginResponse(int errCode, String accountInfo);

    /**
     * 支付回调
     */
    void onPayResponse(int errCode, String resultMsg,
                       String productId, String cooperatorOrderSerial);

    /**
     * Called by LostOrderResponseHandler with the product id and order serial of the recovered
     * order.
     */
    void onDealLostOrderResponse(int errCode, String resultMsg,
                       String productId, String cooperatorOrderSerial);
    /**
     * 退出游戏回调
     */
    void onGameExitResponse();

    /**
     * 切换账号回调
     */
    void onChangeAccountResponse();

    /**
     * Session失效回调
     */
    void onSessionInvalidListenerResponse();
}
