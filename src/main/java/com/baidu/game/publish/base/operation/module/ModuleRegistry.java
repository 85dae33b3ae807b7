/*
 * Routes each operation method by its code to the single module registered for that code. The
 * dispatcher, object and code pass through unchanged.
 */
package com.baidu.game.publish.base.operation.module;

import com.baidu.game.publish.base.operation.OperationMethod;
import com.baidu.game.publish.base.operation.OperationModule;
import com.baidu.game.publish.base.operation.ResponseDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * The modules by method code. A method no module registered for is answered with -1.
 */
public class ModuleRegistry implements OperationModule {
    private final Map<Integer, OperationModule> modules = new HashMap<Integer, OperationModule>();

    public void register(int methodCode, OperationModule module) {
        // Registering a second module for the same code replaces the earlier one.
        modules.put(methodCode, module);
    }

    @Override
    public void handle(OperationMethod method, ResponseDispatcher dispatcher, Object object, int code) {
        OperationModule module = modules.get(method.getCode());
        if (module != null) {
            module.handle(method, dispatcher, object, code);
        } else if (dispatcher != null) {
            dispatcher.onResponse(method, -1, null);
        }
    }
}
