package com.baidu.game.publish.base.payment.model;

/**
 * The payment server's job that delivers an order to the game once it is paid, and its state.
 */
public class PayJob {
    public static final int STATE_WAITING = 0;
    public static final int STATE_DELIVERED = 1;

    private String orderId;
    private String jobId;
    private int state;

    public String getJobId() {
        return jobId;
    }

    public int getState() {
        return state;
    }
}
