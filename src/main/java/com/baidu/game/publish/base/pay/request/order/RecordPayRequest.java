package com.baidu.game.publish.base.pay.request.order;

import android.content.Context;

import com.baidu.game.publish.base.pay.request.PayRequest;
import com.baidu.game.publish.base.pay.task.PayTask;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayRecord;

/**
 * Reads the payment server's record of a placed order. create gives the task that sends it to the server of the request.
 */
public class RecordPayRequest {
    public static final short ACTION_ID = 303;

    public static PayTask<PayRecord> create(Context context, PayRequest<?> request, PayOrder payOrder) {
        return new PayTask<PayRecord>(context, request.getUrl(), ACTION_ID, payOrder, PayRecord.class);
    }
}
