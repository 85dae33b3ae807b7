package com.baidu.game.publish.base.net.task;

/**
 * A started request; cancelling it drops its result.
 */
public interface RequestHandle {
    void cancel();
}
