/*
 * Abstract base for BindPhone screen controllers that exposes a back-press flag to subclasses, and
 * on onDestory logs and reports onBindPhoneDestroyed to the shared ViewControllerCallbacks
 * instance.
 */
package com.baidu.game.publish.base.account.controller;

import com.baidu.game.publish.base.ViewControllerCallbacks;
import com.baidu.game.publish.base.controller.ViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.LogUtils;

public abstract class BaseLoginBindPhoneViewController extends ViewController {

    /**
     * Read by subclasses such as BindPhoneViewController; while it is false, back presses are
     * consumed instead of handled.
     */
    public boolean backEnabled = true;

    public BaseLoginBindPhoneViewController(ViewControllerManager context) {
        super(context);
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        LogUtils.debug("BaseBindPhoneViewController", "onDestroy");
        ViewControllerCallbacks.getInstance().onBindPhoneDestroyed();
    }
}
