package com.baidu.game.publish.base.widget;

import android.os.Bundle;
import android.os.Parcelable;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.payment.PayFlow;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;

/**
 * The cashier desk for the order of the "order" extra (callback_extra is the game's text that
 * goes with it). PayFlow pays the order; backing out answers RESULT_CANCEL with the order.
 */
public class CashierDeskActivity extends ViewControllerManager {
    private PayOrderInfo order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = getIntent().getParcelableExtra("order");
        if (order == null) {
            answer(RESULT_FAILED, getString("bdp_paycenter_tips_un_order"), null);
            return;
        }
        PayFlow.start(this, order, null, getIntent().getStringExtra("callback_extra"));
    }

    @Override
    protected Parcelable getCancelExtra() {
        return order;
    }
}
