package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Trampoline screen: takes the listener set before it started, lets it launch its target, and
 * hands the target's result back to it.
 */
public class AssistActivity extends Activity {
    private static ActivityResultListener pendingListener;
    private ActivityResultListener listener;

    public static void setResultListener(ActivityResultListener listener) {
        pendingListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            finish();
            return;
        }
        listener.launch(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listener != null && listener.onActivityResult(this, requestCode, resultCode, data)) {
            finish();
        }
    }
}
