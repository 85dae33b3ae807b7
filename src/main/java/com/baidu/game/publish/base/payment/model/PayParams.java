package com.baidu.game.publish.base.payment.model;

/**
 * How the user pays an order: the channel chosen from the ones queryPayment offered.
 */
public class PayParams {
    private final String channel;

    public PayParams(String channel) {
        this.channel = channel;
    }
}
