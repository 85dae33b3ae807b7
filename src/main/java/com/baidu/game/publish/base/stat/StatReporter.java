/*
 * Sends stat events as passport requests with action 200 without waiting for an answer. init
 * stores the application context and release clears it; report reads that context and, when set,
 * queues one StatRequest per event on the TaskDispatcher with no callback, so events reported
 * before init or after release are only logged and lost.
 */
package com.baidu.game.publish.base.stat;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.PassportRequest;
import com.baidu.game.publish.base.net.TaskDispatcher;
import com.baidu.game.publish.base.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends stat events to the passport server under action 200, from init until release.
 */
public class StatReporter {
    public static final short ACTION_STAT = 200;
    private static Context appContext;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void release() {
        appContext = null;
    }

    public static void report(Context context, StatEvent event) {
        Context target;
        // The read shares the class lock with init and release so it sees the latest of them,
        // while the request itself is queued outside the lock.
        synchronized (StatReporter.class) {
            target = appContext;
        }
        if (target == null) {
            LogUtils.warn("StatReporter", "not initialised, event dropped");
            return;
        }
        TaskDispatcher.getInstance().execute(new StatRequest(target, event), null);
    }

    private static class StatRequest extends PassportRequest<Void> {
        private final StatEvent event;

        StatRequest(Context context, StatEvent event) {
            super(context, Constant.BDPLATFORM_PASSPORT_URL, NetworkContext.getInstance());
            setRequestMode(0);
            setActionId(ACTION_STAT);
            this.event = event;
        }

        @Override
        protected JSONObject buildParams(NetworkContext networkContext) throws JSONException {
            // A null name or null data makes put drop that key, so an event with neither carries
            // only StatID.
            JSONObject params = new JSONObject();
            params.put("StatID", event.id);
            params.put("Event", event.name);
            params.put("Data", event.data);
            return params;
        }
    }
}
