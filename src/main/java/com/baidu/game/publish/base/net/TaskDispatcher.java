/*
 * Wraps the request in a RequestCallback task, which sends it and reports to the callback, then
 * starts that task on a RequestExecutor. The executor it returns is the handle the caller uses to
 * cancel.
 */
package com.baidu.game.publish.base.net;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.net.task.RequestCallback;
import com.baidu.game.publish.base.net.task.RequestExecutor;
import com.baidu.game.publish.base.net.task.RequestHandle;

/**
 * Sends requests in the background and hands their results to callbacks.
 */
public class TaskDispatcher {
    private static final TaskDispatcher INSTANCE = new TaskDispatcher();

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RequestHandle execute(PassportRequest<?> request, Callback<?> callback) {
        RequestExecutor executor = new RequestExecutor(request.getContext(),
                new RequestCallback(request.getContext(), request, callback));
        executor.start();
        // Cancelling this handle marks the task cancelled, so a result that comes back afterwards
        // never reaches the callback.
        return executor;
    }
}
