package com.baidu.game.publish.base.payment.model;

/**
 * An order as the payment server takes it: the game's order and the extra it gave for its
 * callback. orderId is the server's id, known once the order is placed.
 */
public class PayOrder {
    private String orderId;
    private final PayOrderInfo info;
    private final String callbackExtra;

    public PayOrder(PayOrderInfo info, String callbackExtra) {
        this.info = info;
        this.callbackExtra = callbackExtra;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
