package com.baidu.game.publish.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen for the personal centre, payment, bind-phone and account-centre actions. The screens
 * issue fills it in; for now it closes at once.
 */
public class ConcertActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
