/*
 * create fixes the URL, mode 4 and action 120, and stores the account and the real name. type is a
 * public field that stays TYPE_QUERY unless the caller changes it after create; buildParams sends
 * it with Account and UserName. readStatus also serves AuthenticateLoginRequest.
 */
package com.baidu.game.publish.base.operation.authenticate.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.PassportRequest;
import com.baidu.game.publish.base.net.model.Result;
import com.baidu.game.publish.base.operation.authenticate.model.AuthenticateResult;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name authentication of an account under action 120: type 0 asks for the status, type 1
 * submits userName as the real name. The answer carries the account's status.
 */
public class AuthenticateRequest extends PassportRequest<AuthenticateResult> {
    public static final short ACTION_AUTHENTICATE = 120;
    public static final int TYPE_QUERY = 0;
    public static final int TYPE_SUBMIT = 1;

    /**
     * Defaults to 0, which is TYPE_QUERY; set it to TYPE_SUBMIT after create so that buildParams
     * sends a submit.
     */
    public int type;
    private String account;
    private String userName;

    private AuthenticateRequest(Context context, String url, NetworkContext networkContext) {
        super(context, url, networkContext);
    }

    public static AuthenticateRequest create(Context context, String account, String userName) {
        AuthenticateRequest task = new AuthenticateRequest(context, Constant.BDPLATFORM_PASSPORT_URL, NetworkContext.getInstance());
        task.setRequestMode(4);
        task.setActionId(ACTION_AUTHENTICATE);
        task.account = account;
        task.userName = userName;
        return task;
    }

    @Override
    protected JSONObject buildParams(NetworkContext networkContext) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("Account", account);
        params.put("UserName", userName);
        params.put("Type", type);
        return params;
    }

    @Override
    protected boolean handleResponse(NetworkContext networkContext, int retCode, Result<String, AuthenticateResult> result, JSONObject data) {
        super.handleResponse(networkContext, retCode, result, data);
        // Non-zero codes return true unparsed, while code 0 must carry a parsable Status.
        return retCode != 0 || readStatus(result, data, this);
    }

    /**
     * Fills result.second from the Status string. On failure it puts the request's message for
     * that field into result.first and returns false, which makes the caller's handleResponse
     * report failure.
     */
    static boolean readStatus(Result<String, AuthenticateResult> result, JSONObject data, PassportRequest<?> request) {
        String status = JsonUtils.getString(data, "Status");
        // A null or empty string counts as missing.
        if (TextUtils.isEmpty(status)) {
            result.first = request.missingField("Status");
            return false;
        }
        try {
            // Any integer is accepted, not only the two STATUS constants: "1" gives
            // STATUS_AUTHENTICATED, while "x" lands in the catch.
            result.second = new AuthenticateResult(Integer.parseInt(status));
        } catch (NumberFormatException e) {
            result.first = request.invalidField("Status");
            return false;
        }
        return true;
    }
}
