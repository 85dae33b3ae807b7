package com.baidu.game.publish.base;

/**
 * Result of an SDK call: 0 is success, any other code a failure described by desc.
 */
public interface Callback<T> {
    void onResult(int resultCode, String desc, T extra);
}
