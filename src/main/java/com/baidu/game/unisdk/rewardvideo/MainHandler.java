/*
 * One Handler bound to the main looper, created when the class loads, so that work posted from any
 * thread runs on the UI thread.
 */
package com.baidu.game.unisdk.rewardvideo;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler，用于把回调和界面操作切回主线程。
 */
public class MainHandler extends Handler {
    private static final MainHandler instance = new MainHandler();

    /**
     * Private, so the instance from getInstance is the only one.
     */
    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return instance;
    }
}
