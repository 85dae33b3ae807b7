/*
 * Sends named events tagged with this SDK's fingerprint, app key and version. getInstance keeps
 * one agent holding the application context, init stores the three tags, and each onEvent hands a
 * new event to StatReporter.
 */
package com.baidu.game.publish.base.stat;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named events of this device and SDK version, sent through StatReporter.
 */
public class StatAgent {
    private static StatAgent instance;
    private final Context context;
    private String fingerprint;
    private String appKey;
    private String version;

    private StatAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StatAgent getInstance(Context context) {
        if (instance == null) {
            instance = new StatAgent(context);
        }
        return instance;
    }

    public void init(String fingerprint, String appKey, String version) {
        this.fingerprint = fingerprint;
        this.appKey = appKey;
        this.version = version;
    }

    /**
     * A tag still null, as before init, is dropped from data by put rather than sent as JSON null;
     * the event goes with id 0 and eventId as its name.
     */
    public void onEvent(String eventId) {
        JSONObject data = new JSONObject();
        try {
            data.put("Fingerprint", fingerprint);
            data.put("AppKey", appKey);
            data.put("Version", version);
        } catch (JSONException e) {
            // keys and values are plain strings
        }
        StatEvent event = StatEvent.create(0).setData(data);
        event.name = eventId;
        StatReporter.report(context, event);
    }
}
