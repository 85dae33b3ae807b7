/*
 * Starts a target activity for a result and turns its reply into a single Callback call. launch()
 * takes a fresh request code from a counter shared by all instances, copies the calling activity's
 * extras into the new intent and sets the transition. The host later passes each result to
 * onActivityResult, which accepts only its own code, reads the code, description and parcelable
 * extra from the reply, and then drops the callback.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityResultLauncher implements ActivityResultListener {
    /**
     * launch() pre-increments this, so the first code issued is 1001.
     */
    private static int lastRequestCode = 1000;
    private Callback callback;
    private int enterAnim = 0;
    private int exitAnim = 0;
    private int requestCode;
    private Class<?> targetClass;

    public ActivityResultLauncher(Callback callback, Class<?> cls) {
        this.callback = callback;
        this.targetClass = cls;
    }

    // Forwards the host activity's extras to the target activity.
    private Intent createIntent(Activity activity) {
        Intent intent = new Intent();
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.setClass(activity, this.targetClass);
        return intent;
    }

    @Override
    public boolean onActivityResult(Activity activity, int code, int resultCode, Intent intent) {
        // Returning false leaves results for other request codes to other listeners.
        if (code != this.requestCode) {
            return false;
        }
        // Clearing the callback makes delivery one-shot. A result with no data intent is still
        // consumed (returns true), but the callback is not called.
        if (!(this.callback == null || intent == null)) {
            this.callback.onResult(intent.getIntExtra("intent_key_callback_result_code", 0), intent.getStringExtra("intent_key_callback_result_desc"), intent.getParcelableExtra("intent_key_callback_extradata"));
            this.callback = null;
        }
        return true;
    }

    @Override
    public void launch(Activity activity) {
        this.requestCode = ++lastRequestCode;
        activity.startActivityForResult(createIntent(activity), this.requestCode);
        // A custom animation is used only when both ids are non-zero; if either is 0, the fade
        // pair applies.
        if (this.enterAnim == 0 || this.exitAnim == 0) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            activity.overridePendingTransition(this.enterAnim, this.exitAnim);
        }
    }
}
