package com.baidu.game.publish.base;

import android.content.Context;

/**
 * Told when a session controller reports that the login session is no longer valid.
 */
public interface SessionFailedListener {
    void onSessionFailed(Context context, SessionController controller);
}
