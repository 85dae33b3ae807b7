package com.baidu.game.publish.base;

/**
 * A source of session-failed events that can be switched on and off and reset after a failure.
 */
public interface SessionController {
    void register(boolean enable);

    String getName();

    void resetSession();
}
