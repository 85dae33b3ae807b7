package com.baidu.game.publish.base.net.task;

import android.content.Context;

import com.baidu.game.publish.base.Callback;

import java.util.concurrent.Callable;

/**
 * Runs a Callable off the main thread: its value reaches the callback with 0, an exception with
 * -1 and the exception's message.
 */
public class CallableTask<T> extends BaseTask {
    private final Callable<T> callable;
    private final Callback<T> callback;

    public CallableTask(Callable<T> callable, Callback<T> callback) {
        super(null);
        this.callable = callable;
        this.callback = callback;
    }

    public RequestHandle start() {
        RequestExecutor executor = new RequestExecutor(null, this);
        executor.start();
        return executor;
    }

    @Override
    protected void onExecute(Context context) {
        T value;
        try {
            value = callable.call();
        } catch (Exception e) {
            callback.onResult(-1, e.getMessage(), null);
            return;
        }
        callback.onResult(0, "ok", value);
    }
}
