package com.baidu.game.publish.base.pay.request;

import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;

/**
 * What the game asked to pay, and the payment server the pay tasks for it go to: the debug URL the
 * game gave with the order, else the SDK's pay URL.
 */
public class PayRequest<T> {
    private final T order;
    private final String debugUrl;

    public PayRequest(T order, String debugUrl) {
        this.order = order;
        this.debugUrl = debugUrl;
    }

    public T getOrder() {
        return order;
    }

    public String getUrl() {
        return TextUtils.isEmpty(debugUrl) ? Constant.BDPLATFORM_PAY_URL : debugUrl;
    }
}
