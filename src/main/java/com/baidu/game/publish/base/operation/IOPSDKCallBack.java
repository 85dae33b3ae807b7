package com.baidu.game.publish.base.operation;

/**
 * Callback of the operation platform: each event arrives as a JSON string.
 */
public abstract class IOPSDKCallBack {
    public abstract void onResponse(String result);
}
