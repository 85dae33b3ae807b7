/*
 * create builds a request to the passport URL with mode 4 and action 121. buildParams sends
 * Account and AuthCode, and handleResponse parses Status through AuthenticateRequest.readStatus,
 * the same parse the real-name request uses.
 */
package com.baidu.game.publish.base.operation.authenticate.request;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.PassportRequest;
import com.baidu.game.publish.base.net.model.Result;
import com.baidu.game.publish.base.operation.authenticate.model.AuthenticateResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes the security verification a login was asked for (code 80031) under action 121, with the
 * verification code the account was sent. The answer carries the account's status.
 */
public class AuthenticateLoginRequest extends PassportRequest<AuthenticateResult> {
    public static final short ACTION_AUTHENTICATE_LOGIN = 121;

    private String account;
    private String authCode;

    /**
     * Private, so instances come only from create, which sets the mode, the action and both
     * fields.
     */
    private AuthenticateLoginRequest(Context context, String url, NetworkContext networkContext) {
        super(context, url, networkContext);
    }

    public static AuthenticateLoginRequest create(Context context, String account, String authCode) {
        AuthenticateLoginRequest task = new AuthenticateLoginRequest(context, Constant.BDPLATFORM_PASSPORT_URL, NetworkContext.getInstance());
        // The same mode 4 that AuthenticateRequest uses.
        task.setRequestMode(4);
        task.setActionId(ACTION_AUTHENTICATE_LOGIN);
        task.account = account;
        task.authCode = authCode;
        return task;
    }

    @Override
    protected JSONObject buildParams(NetworkContext networkContext) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("Account", account);
        params.put("AuthCode", authCode);
        return params;
    }

    @Override
    protected boolean handleResponse(NetworkContext networkContext, int retCode, Result<String, AuthenticateResult> result, JSONObject data) {
        super.handleResponse(networkContext, retCode, result, data);
        // A non-zero code returns true without parsing, which leaves result as the base handling
        // set it. Only code 0 reads Status: "1" gives AuthenticateResult(1), while a missing or
        // non-numeric Status returns false with the error text in result.first.
        return retCode != 0 || AuthenticateRequest.readStatus(result, data, this);
    }
}
