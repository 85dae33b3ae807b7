package com.baidu.game.publish.base.network.keepalive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.request.AccessTokenRequest;
import com.baidu.game.publish.base.net.TaskDispatcher;
import com.baidu.game.publish.base.operation.BDProCallbackListener;
import com.baidu.game.publish.base.utils.LogUtils;

/**
 * While a user with an access token is logged in, checks the token with the passport server every
 * few minutes; a refused token ends the session.
 */
public class KeepAliveManager {
    public static final long INTERVAL_MS = 5 * 60 * 1000L;
    private static Handler handler;
    private static Runnable check;

    public static synchronized void start(final Context context) {
        stop();
        handler = new Handler(Looper.getMainLooper());
        check = new Runnable() {
            @Override
            public void run() {
                LoginUser user = AccountManager.getInstance().getLoginUser();
                // A WEAK_LINE local guest has no access token to check.
                if (user == null || TextUtils.isEmpty(user.getAccessToken())) {
                    stop();
                    return;
                }
                TaskDispatcher.getInstance().execute(AccessTokenRequest.create(context, user.getAccessToken()), new Callback<Void>() {
                    @Override
                    public void onResult(int resultCode, String desc, Void extra) {
                        LogUtils.debug("KeepAlive", "access token check: " + resultCode + " " + desc);
                        // The server refused the token (a network failure gives a negative code):
                        // the session is over, and the platform hears it as state_code 1004.
                        if (resultCode > 0) {
                            stop();
                            BDProCallbackListener.onSessionFailed("{\"state_code\":1004}");
                        }
                    }
                });
                synchronized (KeepAliveManager.class) {
                    if (handler != null && check == this) {
                        handler.postDelayed(this, INTERVAL_MS);
                    }
                }
            }
        };
        handler.post(check);
    }

    public static synchronized void stop() {
        if (handler != null && check != null) {
            handler.removeCallbacks(check);
        }
        handler = null;
        check = null;
    }
}
