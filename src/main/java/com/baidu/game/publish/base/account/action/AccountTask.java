/*
 * Base for account tasks that cannot be cancelled and that do nothing at the begin and end hooks
 * of BaseTask.
 */
package com.baidu.game.publish.base.account.action;

import android.content.Context;

import com.baidu.game.publish.base.net.task.BaseTask;

public abstract class AccountTask extends BaseTask {

    public AccountTask(Context context) {
        super(context);
    }

    /**
     * Being final, the empty cancel cannot be re-enabled by a subclass, so a started account task
     * runs to its end.
     */
    @Override
    public final void cancel() {
        //never cancel
    }

    @Override
    protected void onBegin(Context context) {
    }

    @Override
    protected void onEnd(Context context) {
    }
}
