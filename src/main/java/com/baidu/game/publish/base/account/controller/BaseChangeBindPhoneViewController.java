/*
 * Abstract base for ChangeBindPhone screen controllers. Its only behaviour is in onDestory, which
 * runs the ViewController teardown, logs, and tells the shared ViewControllerCallbacks instance
 * that this screen has gone.
 */
package com.baidu.game.publish.base.account.controller;

import com.baidu.game.publish.base.ViewControllerCallbacks;
import com.baidu.game.publish.base.controller.ViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.LogUtils;

public abstract class BaseChangeBindPhoneViewController extends ViewController {
    public BaseChangeBindPhoneViewController(ViewControllerManager context) {
        super(context);
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        LogUtils.debug("BaseChangeBindPhoneViewController", "onDestroy");
        ViewControllerCallbacks.getInstance().onChangeBindPhoneDestroyed();
    }
}
