package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.os.Bundle;

/**
 * SDK screen opened through AssistActivity. The screens issue fills it in; for now it closes at
 * once.
 */
public class LoginActivity extends Activity {

    /**
     * Forgets what the login screen kept between openings.
     */
    public static void reset() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
