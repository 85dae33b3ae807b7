package com.baidu.game.publish.base.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.CallbackWrapper;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.PassportRequest;
import com.baidu.game.publish.base.net.TaskDispatcher;
import com.baidu.game.publish.base.net.model.Result;
import com.baidu.game.publish.base.pay.task.QueryTask;
import com.baidu.game.publish.base.payment.model.PayChannel;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The logged-in user and the stored accounts, read from NetworkContext's store.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private AccountListener accountListener;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Enabled, the login kept from the last start resumes; disabled, it is dropped.
     */
    public static void initAccount(Context context, boolean enable) {
        NetworkContext store = NetworkContext.getInstance();
        store.setCurrentUser(context, enable ? store.loadUser(context) : null);
    }

    public LoginUser getLoginUser() {
        return NetworkContext.getInstance().getCurrentUser();
    }

    public boolean isLoggedIn() {
        return getLoginUser() != null;
    }

    /**
     * The stored account of the logged-in user; null when nobody is logged in.
     */
    public AccountInfo getCurrentAccount() {
        LoginUser user = getLoginUser();
        if (user == null) {
            return null;
        }
        AccountInfo info = NetworkContext.getInstance().findAccount(null, user.getAutoLoginToken());
        return info != null ? info : AccountInfo.from(user);
    }

    public AccountInfo loadAccountInfo(Context context) {
        LoginUser user = getLoginUser();
        if (user == null) {
            throw new IllegalStateException("no login user");
        }
        AccountInfo info = NetworkContext.getInstance().findAccount(context, user.getAutoLoginToken());
        return info != null ? info : AccountInfo.from(user);
    }

    /**
     * A login kept on this device, from this run or the last one, that still has its token.
     */
    public boolean hasSession(Context context) {
        LoginUser user = LoginUser.load(context);
        return user != null && !TextUtils.isEmpty(user.getAccessToken());
    }

    /**
     * A user logged in during this run with an access token.
     */
    public boolean isActive(Context context) {
        LoginUser user = getLoginUser();
        return user != null && !TextUtils.isEmpty(user.getAccessToken());
    }

    public void clearLoginState(Context context) {
        NetworkContext.getInstance().setCurrentUser(context, null);
    }

    public void destroy(Context context) {
        NetworkContext.getInstance().clearCurrentUser();
        accountListener = null;
    }

    /**
     * The logged-in user's balance as the payment server gives it; 0 when nobody is logged in or
     * the server gives none. The main thread may not use the network, so the query runs on a
     * thread of its own and is waited for.
     */
    public long getBalance() {
        final AccountInfo account = getCurrentAccount();
        if (account == null) {
            return 0;
        }
        FutureTask<PayChannel> query = new FutureTask<PayChannel>(new Callable<PayChannel>() {
            @Override
            public PayChannel call() {
                Result<String, PayChannel> result = new Result<String, PayChannel>();
                return QueryTask.create(null, Constant.BDPLATFORM_PAY_URL, account, null).execute(result) == 0 ? result.second : null;
            }
        });
        new Thread(query, "bdp-balance").start();
        try {
            PayChannel channel = query.get();
            return channel == null ? 0 : channel.getBalance();
        } catch (InterruptedException | ExecutionException e) {
            return 0;
        }
    }

    public void setAccountListener(AccountListener listener) {
        this.accountListener = listener;
    }

    public void onAccountChanged(LoginUser user) {
        AccountListener listener = accountListener;
        if (listener != null) {
            listener.onAccountChanged(user == null ? null : user.toPlatformUser(null));
        }
    }

    public void queryServerTime(Callback<Long> callback) {
        TaskDispatcher.getInstance().execute(new ServerTimeRequest(), CallbackWrapper.wrap(callback));
    }

    /**
     * Asks the passport server for its clock, in milliseconds.
     */
    private static class ServerTimeRequest extends PassportRequest<Long> {
        ServerTimeRequest() {
            super(null, Constant.BDPLATFORM_PASSPORT_URL, NetworkContext.getInstance());
            setRequestMode(0);
            setActionId((short) 13);
        }

        @Override
        protected boolean handleResponse(NetworkContext networkContext, int retCode, Result<String, Long> result, JSONObject data) {
            super.handleResponse(networkContext, retCode, result, data);
            if (retCode != 0) {
                return true;
            }
            Number time = JsonUtils.getNumber(data, "ServerTime");
            if (time == null) {
                result.first = missingField("ServerTime");
                return false;
            }
            result.second = time.longValue();
            return true;
        }
    }
}
