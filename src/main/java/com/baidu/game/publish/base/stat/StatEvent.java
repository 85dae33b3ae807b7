package com.baidu.game.publish.base.stat;

import org.json.JSONObject;

/**
 * One stat event: its id, or its name for named events, and optional data.
 */
public class StatEvent {
    final int id;
    String name;
    JSONObject data;

    private StatEvent(int id) {
        this.id = id;
    }

    public static StatEvent create(int id) {
        return new StatEvent(id);
    }

    public StatEvent setData(JSONObject data) {
        this.data = data;
        return this;
    }
}
