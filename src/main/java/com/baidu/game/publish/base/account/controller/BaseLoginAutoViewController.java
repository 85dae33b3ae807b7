/*
 * Abstract base for auto-login screen controllers. Subclasses supply the availability check,
 * account selection, and start and stop of the login. The base holds the handle of the running
 * request and cancels it on destroy before reporting the teardown to ViewControllerCallbacks.
 */
package com.baidu.game.publish.base.account.controller;

import com.baidu.game.publish.base.ViewControllerCallbacks;
import com.baidu.game.publish.base.account.AccountInfo;
import com.baidu.game.publish.base.controller.ViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.net.task.RequestHandle;
import com.baidu.game.publish.base.utils.LogUtils;

public abstract class BaseLoginAutoViewController extends ViewController {

    protected boolean autoLoginStarted = false;
    public boolean autoLoginEnabled;
    /**
     * Handle of the in-flight login request; cancelLoginTask cancels it and resets it to null, so
     * a null value means no request is being tracked.
     */
    public RequestHandle loginTask;

    public BaseLoginAutoViewController(ViewControllerManager context) {
        super(context);
    }

    public abstract boolean isAutoLoginAvailable();

    public abstract void onAccountSelected(AccountInfo accountInfo);

    public abstract void startAutoLogin();

    public abstract void stopAutoLogin();

    private void cancelLoginTask() {
        if (loginTask != null) {
            loginTask.cancel();
            loginTask = null;
        }
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        // Cancelled after the superclass teardown and before the destroyed callback, so the
        // request is already cancelled when listeners hear of the teardown.
        cancelLoginTask();
        LogUtils.debug("BaseLoginAutoViewController", "onDestroy");
        ViewControllerCallbacks.getInstance().onLoginAutoDestroyed();
    }
}
