package com.baidu.game.publish.base.share;

import android.app.Activity;
import android.os.Bundle;

/**
 * Share screen opened through AssistActivity. The screens issue fills it in; for now it closes at
 * once.
 */
public class ShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
