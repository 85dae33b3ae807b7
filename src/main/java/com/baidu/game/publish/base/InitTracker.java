package com.baidu.game.publish.base;

/**
 * Remembers whether the game's init finished; OPHelper tells it when the platform reported ready.
 */
public class InitTracker {
    private static final InitTracker INSTANCE = new InitTracker();
    private volatile boolean initSuccess;

    public static InitTracker getInstance() {
        return INSTANCE;
    }

    public void onInitSuccess() {
        initSuccess = true;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }
}
