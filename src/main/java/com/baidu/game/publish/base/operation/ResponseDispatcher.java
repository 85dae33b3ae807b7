package com.baidu.game.publish.base.operation;

/**
 * Receives the answer to a dispatched operation method.
 */
public interface ResponseDispatcher {
    void onResponse(OperationMethod method, int code, String result);
}
