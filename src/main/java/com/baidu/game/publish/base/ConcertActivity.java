package com.baidu.game.publish.base;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.game.publish.base.payment.PayFlow;

/**
 * Screen for the personal centre, payment, bind-phone and account-centre actions. The screens
 * issue fills it in; for now it closes at once.
 */
public class ConcertActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("intent_key_action", 0) == 2) {
            PayFlow.start(this, getIntent().getParcelableExtra("intent_key_pay_order_info"), getIntent().getStringExtra("intent_key_pay_debug_url"), null);
            return;
        }
        finish();
    }
}
