/*
 * Starts account network actions and answers questions about the current account. Each login or
 * authentication launcher follows one path: a request object is built by its static factory,
 * wrapped in a RequestCallback together with the caller's Callback, and handed to a
 * RequestExecutor. The executor is started at once and returned as the RequestHandle. The status
 * checks ask the AccountManager singleton directly. The static accountType is shared with the
 * login requests, which compare new tokens against it or stamp it into them.
 */
package com.baidu.game.publish.base.account.action;

import android.content.Context;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.CallbackWrapper;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountInfo;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.request.GuestLoginRequest;
import com.baidu.game.publish.base.account.request.QuickLoginRequest;
import com.baidu.game.publish.base.account.request.UserNameLoginRequest;
import com.baidu.game.publish.base.net.task.CallableTask;
import com.baidu.game.publish.base.net.task.RequestCallback;
import com.baidu.game.publish.base.net.task.RequestExecutor;
import com.baidu.game.publish.base.net.task.RequestHandle;
import com.baidu.game.publish.base.operation.authenticate.request.AuthenticateLoginRequest;
import com.baidu.game.publish.base.operation.authenticate.request.AuthenticateRequest;
import com.baidu.game.publish.base.operation.authenticate.model.AuthenticateResult;

import java.util.concurrent.Callable;

public class AccountLauncher {

    /**
     * Read once, when the class is initialised, from Constant; it is public and mutable, and
     * BaseLoginRequest and QuickLoginRequest read it when they handle a login response.
     */
    public static int accountType = Constant.getAccountType();

    /**
     * Unlike the other launchers, the task goes to the executor directly, without a
     * RequestCallback, so results reach only the task itself.
     */
    public static <T> RequestHandle startTask(Context context, AccountTask task) {
        RequestExecutor executor = new RequestExecutor(context, task);
        executor.start();
        return executor;
    }

    /**
     * Builds a GuestLoginRequest, which sends the given token's account type, id and sign; the
     * user name only becomes the login name on the resulting LoginUser.
     */
    public static RequestHandle startTokenLogin(Context context, String userName,
                                                AutoLoginToken authToken, Callback<Object> callback) {
        GuestLoginRequest request = GuestLoginRequest.create(context, userName, authToken);
        RequestCallback callback_ = new RequestCallback<>(context, request, callback);
        RequestExecutor executor = new RequestExecutor(context, callback_);
        executor.start();
        return executor;
    }

    /**
     * Types 2 and 4 count as extended; every other value, including 1, returns false.
     */
    public static boolean isExtendedType() {
        return accountType == 2
                || accountType == 4;
    }

    public static boolean isTypeOne() {
        return accountType == 1;
    }

    public static int getAccountType() {
        return accountType;
    }

    public static RequestHandle startUserNameLogin(Context context, String userName,
                                                   AutoLoginToken authToken, Callback<Object> callback) {
        UserNameLoginRequest request = UserNameLoginRequest.create(context, userName, authToken);
        RequestCallback callback_ = new RequestCallback<>(context, request, callback);
        RequestExecutor executor = new RequestExecutor(context, callback_);
        executor.start();
        return executor;
    }

    public static boolean hasSession(Context context) {
        return AccountManager.getInstance().hasSession(context);
    }

    /**
     * Returns false when nobody is logged in, rather than failing on a null user.
     */
    public static boolean isUserVerified() {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }
        return user.isVerified();
    }

    public static boolean isActive(Context context) {
        return AccountManager.getInstance().isActive(context);
    }

    /**
     * No handle is returned; the account info, or a failure, is delivered only through the wrapped
     * callback once CallableTask runs the load.
     */
    public static void fetchAccount(final Context context, Callback<AccountInfo> callback) {
        new CallableTask<AccountInfo>(new Callable<AccountInfo>() {
            @Override
            public AccountInfo call() throws Exception {
                return AccountManager.getInstance().loadAccountInfo(context);
            }
        }, CallbackWrapper.wrap(callback)).start();
    }

    public static RequestHandle startQuickLogin(Context context, Callback<Object> callback) {
        QuickLoginRequest request = QuickLoginRequest.create(context);
        RequestCallback callback_ = new RequestCallback<>(context, request, callback);
        RequestExecutor executor = new RequestExecutor(context, callback_);
        executor.start();
        return executor;
    }

    public static RequestHandle startAuthenticate(Context context, String account, String userName,
                                                  int type, Callback<AuthenticateResult> callback) {
        AuthenticateRequest task = AuthenticateRequest.create(context, account, userName);
        // The type is assigned after create because the factory takes only the account and user
        // name.
        task.type = type;
        RequestCallback callback_ = new RequestCallback<>(context, task, callback);
        RequestExecutor executor = new RequestExecutor(context, callback_);
        executor.start();
        return executor;
    }

    public static RequestHandle startAuthenticateLogin(Context context, String account,
                                                       String authCode, Callback<AuthenticateResult> callback) {
        AuthenticateLoginRequest task = AuthenticateLoginRequest.create(context, account, authCode);
        RequestCallback callback_ = new RequestCallback<>(context, task, callback);
        RequestExecutor executor = new RequestExecutor(context, callback_);
        executor.start();
        return executor;
    }
}
