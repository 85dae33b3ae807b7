package com.baidu.game.publish.base.operation;

/**
 * Handles operation methods and sends each answer to the dispatcher it was given.
 */
public interface OperationModule {
    void handle(OperationMethod method, ResponseDispatcher dispatcher, Object object, int code);
}
