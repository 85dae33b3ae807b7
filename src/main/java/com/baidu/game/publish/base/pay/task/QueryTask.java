package com.baidu.game.publish.base.pay.task;

import android.content.Context;

import com.baidu.game.publish.base.account.AccountInfo;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.payment.model.PayChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the payment server at url which channels an account may pay with for a key (the order serial
 * the screen pays), and the account's balance.
 */
public class QueryTask extends PayTask<PayChannel> {
    public static final short ACTION_ID = 301;
    private final AccountInfo account;
    private final String key;

    private QueryTask(Context context, String url, AccountInfo account, String key) {
        super(context, url, ACTION_ID, null, PayChannel.class);
        this.account = account;
        this.key = key;
    }

    public static QueryTask create(Context context, String url, AccountInfo account, String key) {
        return new QueryTask(context, url, account, key);
    }

    @Override
    protected JSONObject buildParams(NetworkContext networkContext) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("uid", account.getUid());
        params.put("userName", account.getUserName());
        params.put("key", key);
        return params;
    }
}
