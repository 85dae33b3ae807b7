package com.baidu.game.publish.base.pay.request.order;

import android.content.Context;

import com.baidu.game.publish.base.pay.request.PayRequest;
import com.baidu.game.publish.base.pay.task.PayTask;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayJob;

/**
 * Reads the job that delivers a placed order to the game once it is paid. create gives the task that sends it to the server of the request.
 */
public class JobPayRequest {
    public static final short ACTION_ID = 304;

    public static PayTask<PayJob> create(Context context, PayRequest<?> request, PayOrder payOrder) {
        return new PayTask<PayJob>(context, request.getUrl(), ACTION_ID, payOrder, PayJob.class);
    }
}
