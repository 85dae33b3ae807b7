package com.baidu.game.publish.base.payment.model;

/**
 * The payment server's record of an order: amount, channel, and status.
 */
public class PayRecord {
    private String orderId;
    private long totalPriceCent;
    private String channel;
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public int getStatus() {
        return status;
    }
}
