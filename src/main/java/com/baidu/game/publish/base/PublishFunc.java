package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.payment.model.PayOrderInfo;

/**
 * The channel's part of the SDK, loaded by name when the channel ships one.
 */
public interface PublishFunc {
    void init(Context context, Callback<Void> callback);

    void onApplicationCreate(Application application);

    void pay(Activity activity, Callback<PayOrderInfo> callback);

    void exit(Activity activity, BDExitListener listener);
}
