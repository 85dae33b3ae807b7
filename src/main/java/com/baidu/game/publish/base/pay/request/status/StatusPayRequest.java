package com.baidu.game.publish.base.pay.request.status;

import android.content.Context;

import com.baidu.game.publish.base.pay.request.PayRequest;
import com.baidu.game.publish.base.pay.task.PayTask;
import com.baidu.game.publish.base.payment.model.PayOrder;

/**
 * Reads whether a placed order is paid. create gives the task that sends it to the server of the request.
 */
public class StatusPayRequest {
    public static final short ACTION_ID = 305;

    public static PayTask<PayStatus> create(Context context, PayRequest<?> request, PayOrder payOrder) {
        return new PayTask<PayStatus>(context, request.getUrl(), ACTION_ID, payOrder, PayStatus.class);
    }
}
