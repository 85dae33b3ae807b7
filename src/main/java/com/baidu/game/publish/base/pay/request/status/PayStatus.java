package com.baidu.game.publish.base.pay.request.status;

/**
 * The status of a placed order on the payment server.
 */
public class PayStatus {
    public static final int STATUS_UNPAID = 0;
    public static final int STATUS_PAID = 1;

    private String orderId;
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public boolean isPaid() {
        return status == STATUS_PAID;
    }
}
