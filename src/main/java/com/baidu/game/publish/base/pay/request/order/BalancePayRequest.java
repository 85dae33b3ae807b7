package com.baidu.game.publish.base.pay.request.order;

import android.content.Context;

import com.baidu.game.publish.base.pay.request.PayRequest;
import com.baidu.game.publish.base.pay.task.PayTask;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayResult;

/**
 * Places an order on the payment server; the answer is its id there and its status. create gives the task that sends it to the server of the request.
 */
public class BalancePayRequest {
    public static final short ACTION_ID = 302;

    public static PayTask<PayResult> create(Context context, PayRequest<?> request, PayOrder payOrder) {
        return new PayTask<PayResult>(context, request.getUrl(), ACTION_ID, payOrder, PayResult.class);
    }
}
