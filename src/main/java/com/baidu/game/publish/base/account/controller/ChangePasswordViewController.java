/*
 * Controller for the change-password screen that adds only destroy handling: after the
 * ViewController teardown it logs and reports onChangePasswordDestroyed to the shared
 * ViewControllerCallbacks instance.
 */
package com.baidu.game.publish.base.account.controller;

import com.baidu.game.publish.base.ViewControllerCallbacks;
import com.baidu.game.publish.base.controller.ViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.LogUtils;

public class ChangePasswordViewController extends ViewController {

    public ChangePasswordViewController(ViewControllerManager context) {
        super(context);
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        LogUtils.debug("BaseChangePasswordViewController", "onDestroy");
        ViewControllerCallbacks.getInstance().onChangePasswordDestroyed();
    }
}
