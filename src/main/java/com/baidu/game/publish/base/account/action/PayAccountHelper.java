/*
 * Dispatches payment tasks for the logged-in user. The send and query methods share one pattern:
 * they check AccountManager for a logged-in user and return false without dispatching when there
 * is none. Otherwise they build a task, attach the pay parameters where there are any, and hand it
 * to the TaskDispatcher singleton with the wrapped callback. A true return means only that the
 * task was queued, and the outcome arrives through the callback. The four send methods differ only
 * in the factory they use and the result type of their callback.
 */
package com.baidu.game.publish.base.account.action;

import android.content.Context;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.CallbackWrapper;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.net.TaskDispatcher;
import com.baidu.game.publish.base.pay.request.PayRequest;
import com.baidu.game.publish.base.pay.request.order.BalancePayRequest;
import com.baidu.game.publish.base.pay.request.order.JobPayRequest;
import com.baidu.game.publish.base.pay.request.order.RecordPayRequest;
import com.baidu.game.publish.base.pay.request.status.PayStatus;
import com.baidu.game.publish.base.pay.request.status.StatusPayRequest;
import com.baidu.game.publish.base.pay.task.PayTask;
import com.baidu.game.publish.base.pay.task.QueryTask;
import com.baidu.game.publish.base.payment.model.PayChannel;
import com.baidu.game.publish.base.payment.model.PayJob;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayParams;
import com.baidu.game.publish.base.payment.model.PayRecord;
import com.baidu.game.publish.base.payment.model.PayResult;
import com.baidu.game.publish.base.payment.model.PayUser;

public class PayAccountHelper {

    /**
     * Returns null when nobody is logged in; otherwise the PayUser is derived from the current
     * LoginUser.
     */
    public static PayUser getPayUser(Context context) {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user == null) {
            return null;
        }
        return PayUser.from(user);
    }

    public static boolean sendPayOrder(Context context, PayRequest<?> request, PayParams payParams, PayOrder payOrder, Callback<PayResult> callback) {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }
        // The pay parameters are set after create because the factory takes only the request and
        // the order.
        PayTask task = BalancePayRequest.create(context, request, payOrder);
        task.setPayParams(payParams);
        TaskDispatcher.getInstance().execute(task, CallbackWrapper.wrap(callback));
        return true;
    }

    public static boolean sendPayRecord(Context context, PayRequest<?> request, PayParams payParams, PayOrder payOrder, Callback<PayRecord> callback) {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }
        PayTask task = RecordPayRequest.create(context, request, payOrder);
        task.setPayParams(payParams);
        TaskDispatcher.getInstance().execute(task, CallbackWrapper.wrap(callback));
        return true;
    }

    public static boolean sendPayStatus(Context context, PayRequest<?> request, PayParams payParams, PayOrder payOrder, Callback<PayStatus> callback) {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }
        PayTask task = StatusPayRequest.create(context, request, payOrder);
        task.setPayParams(payParams);
        TaskDispatcher.getInstance().execute(task, CallbackWrapper.wrap(callback));
        return true;
    }

    /**
     * Unlike the pay methods, this query is keyed by the current account and a key rather than a
     * PayOrder; it goes to the request's server. The login check still applies.
     */
    public static boolean queryPayment(Context context, PayRequest<?> request, String key, Callback<PayChannel> callback) {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }
        // The user is only checked here; the account sent comes from getCurrentAccount, and the
        // URL comes from the PayRequest passed in.
        QueryTask task = QueryTask.create(context, request.getUrl(), AccountManager.getInstance().getCurrentAccount(), key);
        TaskDispatcher.getInstance().execute(task, CallbackWrapper.wrap(callback));
        return true;
    }

    public static boolean sendPayJob(Context context, PayRequest<?> request, PayParams payParams, PayOrder payOrder, Callback<PayJob> callback) {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }
        PayTask task = JobPayRequest.create(context, request, payOrder);
        task.setPayParams(payParams);
        TaskDispatcher.getInstance().execute(task, CallbackWrapper.wrap(callback));
        return true;
    }
}
