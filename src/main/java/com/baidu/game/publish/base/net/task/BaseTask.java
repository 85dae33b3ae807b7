/*
 * Subclasses supply onExecute and may override the two hooks, while the final run fixes their
 * order. The cancel flag is volatile, so a cancel from another thread is seen by the pool thread.
 */
package com.baidu.game.publish.base.net.task;

import android.content.Context;

/**
 * Work run off the main thread: onBegin, onExecute and onEnd, unless cancelled first.
 */
public abstract class BaseTask implements Runnable {
    private final Context context;
    private volatile boolean cancelled;

    public BaseTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void onBegin(Context context) {
    }

    protected abstract void onExecute(Context context);

    protected void onEnd(Context context) {
    }

    @Override
    public final void run() {
        // Cancellation is checked only here, before onBegin; a cancel during onExecute is seen
        // only where a subclass checks the flag.
        if (isCancelled()) {
            return;
        }
        onBegin(context);
        try {
            onExecute(context);
        } finally {
            // Runs even when onExecute throws.
            onEnd(context);
        }
    }
}
