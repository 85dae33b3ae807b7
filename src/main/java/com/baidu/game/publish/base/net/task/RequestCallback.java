package com.baidu.game.publish.base.net.task;

import android.content.Context;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.CallbackWrapper;
import com.baidu.game.publish.base.net.PassportRequest;
import com.baidu.game.publish.base.net.model.Result;

/**
 * Sends a request and hands its code, message and value to the callback on the main thread,
 * unless the task was cancelled meanwhile.
 */
public class RequestCallback<T> extends BaseTask {
    private final PassportRequest<T> request;
    private final Callback<T> callback;

    public RequestCallback(Context context, PassportRequest<T> request, Callback<T> callback) {
        super(context);
        this.request = request;
        this.callback = CallbackWrapper.wrap(callback);
    }

    @Override
    protected void onExecute(Context context) {
        Result<String, T> result = new Result<String, T>();
        int code = request.execute(result);
        if (!isCancelled()) {
            callback.onResult(code, result.first, result.second);
        }
    }
}
