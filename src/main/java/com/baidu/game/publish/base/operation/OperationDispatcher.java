/*
 * Routes operation methods to a ModuleRegistry by code range, and stores a BDContainerActivity
 * reference that is exposed through its getter.
 */
package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.operation.module.ModuleRegistry;
import com.baidu.game.publish.base.operation.view.BDContainerActivity;

public final class OperationDispatcher implements OperationService {

    private ModuleRegistry moduleRegistry = new ModuleRegistry();
    private BDContainerActivity containerActivity;

    public void dispatch(OperationMethod method, ResponseDispatcher dispatcher, Object object,
            int code) {

        // Codes strictly between 100 and 200 or between 300 and 400 go to the registry. For
        // example, 150 and 350 are handled, while 100, 200, 250 and 400 are silently dropped.
        if (method.getCode() > 100 && method.getCode() < 200) {
            moduleRegistry.handle(method, dispatcher, object, code);
        }

        if (method.getCode() > 300 && method.getCode() < 400) {
            moduleRegistry.handle(method, dispatcher, object, code);
        }
    }

    /**
     * The registry itself is returned as the OperationModule.
     */
    public OperationModule getModule() {
        return moduleRegistry;
    }

    public void setContainerActivity(BDContainerActivity activity) {
        this.containerActivity = activity;
    }

    public BDContainerActivity getContainerActivity() {
        return containerActivity;
    }

}
