/*
 * Logs in again with a stored AutoLoginToken under action id 62. The token's type, id and sign are
 * sent. On success a new token is built that keeps the original account type but takes its id and
 * sign from the response. Any extra info already stored for that account is copied onto the new
 * user. When the server returns 36005, the stored token is removed from NetworkContext.
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountInfo;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.model.Result;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginRequest extends BaseLoginRequest {

    /**
     * The token that was sent; its account type carries over into the new token, and it is the one
     * removed on code 36005.
     */
    private AutoLoginToken token;
    private String userName;

    private GuestLoginRequest(Context context, String url, NetworkContext networkContext) {
        super(context, url, networkContext);
    }

    public static GuestLoginRequest create(Context context, String userName, AutoLoginToken token) {
        GuestLoginRequest task = new GuestLoginRequest(context, Constant.BDPLATFORM_PASSPORT_URL, NetworkContext.getInstance());
        task.setRequestMode(4);
        task.setActionId((short) 62);

        // The user name is not sent; it only becomes the login name of the resulting user.
        task.userName = userName;
        task.token = token;
        return task;
    }

    @Override
    protected boolean handleRetry(NetworkContext networkContext, int retCode, Result<String, Object> result, JSONObject data) {
        // Any non-zero code still returns true, so handleResponse reports it as handled; only
        // 36005 also removes the token.
        if (retCode == 36005) {
            networkContext.removeToken(getContext(), token);
        }
        return true;
    }

    @Override
    protected JSONObject buildParams(NetworkContext networkContext) throws JSONException {
        JSONObject params = new JSONObject();
        // The account type is sent as a decimal string, so type 2 is sent as "2".
        params.put("AccountIDType", String.valueOf(token.getAccountType()));// 账号ID类型
        params.put("AccountIDValue", token.getAccountId());// 账号ID值
        params.put("guestAutoLoginSign", token.getAutoLoginSign());// 自动登录标志
        return params;
    }

    @Override
    protected Result<Boolean, String> parseLogin(LoginUser user, JSONObject response) {
        // The superclass result is ignored; success depends only on the checks below.
        super.parseLogin(user, response);

        Result<Boolean, String> parseResult = new Result<Boolean, String>(true, null);
        String accountID = JsonUtils.getString(response, "AccountID");

        if (TextUtils.isEmpty(accountID)) {
            parseResult.first = false;
            parseResult.second = missingField("AccountID");
            return parseResult;
        }
        String autoLoginSign = JsonUtils.getString(response, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            parseResult.first = false;
            parseResult.second = missingField("AutoLoginSign");
            return parseResult;
        }

        // A new token is made rather than the old one changed, so the old token stays as it was if
        // a later check fails.
        AutoLoginToken newToken = new AutoLoginToken();
        newToken.setAccountType(token.getAccountType());
        newToken.setAccountId(accountID);
        newToken.setAutoLoginSign(autoLoginSign);
        newToken.setLoginType(user.getLoginType());//loginType
        user.setLoginName(userName);
        user.setAutoLoginToken(newToken);

        // The lookup uses the new token, so the extra info is found only if an account matching it
        // is already stored.
        AccountInfo old = getNetworkContext().findAccount(getContext(), newToken);
        if (old != null) {
            user.setExtraInfo(old.getExtraInfo());
        }
        return parseResult;
    }
}
