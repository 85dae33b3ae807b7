/*
 * Abstract base for LoginSelect screen controllers. Activity results that reach the controller are
 * handed to the subclass's handleActivityResult, and onDestory logs and reports
 * onLoginSelectDestroyed to ViewControllerCallbacks.
 */
package com.baidu.game.publish.base.account.controller;

import android.content.Intent;

import com.baidu.game.publish.base.ViewControllerCallbacks;
import com.baidu.game.publish.base.controller.ViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.LogUtils;

public abstract class BaseLoginSelectViewController extends ViewController {
    public boolean backEnabled = true;

    public BaseLoginSelectViewController(ViewControllerManager context) {
        super(context);
    }

    @Override
    public boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
        // Returns true whatever the request code or result, so every caller of
        // onActivityResultFromController sees the result as consumed by this controller.
        return true;
    }

    protected abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    protected void onDestory() {
        super.onDestory();
        LogUtils.debug("BaseLoginSelectViewController", "onDestroy");
        ViewControllerCallbacks.getInstance().onLoginSelectDestroyed();
    }
}
