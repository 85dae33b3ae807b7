package com.baidu.game.publish.base.payment.model;

/**
 * The payment server's answer to a placed order: its id there and its status (see PayStatus).
 */
public class PayResult {
    private String orderId;
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public int getStatus() {
        return status;
    }
}
