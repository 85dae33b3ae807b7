/*
 * Wraps a callback so that its result reaches it on the main thread. A call made on the main
 * thread runs at once; a call from any other thread is posted to one lazily created main-looper
 * Handler that all wrappers share.
 */
package com.baidu.game.publish.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers a callback's result on the main thread; a null callback drops the result.
 */
public class CallbackWrapper<T> implements Callback<T> {
    private static Handler mainHandler;
    private final Callback<T> callback;

    private CallbackWrapper(Callback<T> callback) {
        this.callback = callback;
    }

    public static <T> Callback<T> wrap(Callback<T> callback) {
        // Wrapping a wrapper returns it as it is, so repeated wrapping never adds another hop.
        if (callback instanceof CallbackWrapper) {
            return callback;
        }
        return new CallbackWrapper<T>(callback);
    }

    @Override
    public void onResult(final int resultCode, final String desc, final T extra) {
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(resultCode, desc, extra);
            return;
        }
        // The class lock keeps two background threads from each creating the shared handler.
        synchronized (CallbackWrapper.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultCode, desc, extra);
            }
        });
    }
}
