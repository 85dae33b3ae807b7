/*
 * Serves as the channel part when the channel ships none. init reports code 0, which means
 * success, and every other method returns without calling back.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.payment.model.PayOrderInfo;

/**
 * Used when no channel implementation is present: init succeeds, everything else does nothing.
 */
public class NoOpPublishFunc implements PublishFunc {
    @Override
    public void init(Context context, Callback<Void> callback) {
        // The callback is used without a null check, so init needs a non-null callback.
        callback.onResult(0, "no channel", null);
    }

    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void pay(Activity activity, Callback<PayOrderInfo> callback) {
    }

    @Override
    public void exit(Activity activity, BDExitListener listener) {
    }
}
