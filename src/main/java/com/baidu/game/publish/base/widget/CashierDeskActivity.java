package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.game.publish.base.payment.PayFlow;

/**
 * SDK screen opened through AssistActivity: the cashier desk, where PayFlow pays the order.
 */
public class CashierDeskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayFlow.start(this, getIntent().getParcelableExtra("order"), null, getIntent().getStringExtra("callback_extra"));
    }
}
