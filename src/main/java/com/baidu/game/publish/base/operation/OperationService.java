package com.baidu.game.publish.base.operation;

/**
 * Takes an operation method and hands it to the module that handles it.
 */
public interface OperationService {
    void dispatch(OperationMethod method, ResponseDispatcher dispatcher, Object object, int code);
}
