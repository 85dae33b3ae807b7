/*
 * Logs in with a stored token plus a user name under action id 46. On success it creates a new
 * token from the response and copies over any stored extra info. It then adds optional fields:
 * online time, real-name status and anti-addiction time. Return code 36005 removes the stored
 * token that was used.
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

public class UserNameLoginRequest extends BaseLoginRequest {

    private AutoLoginToken token;
    private String userName;

    private UserNameLoginRequest(Context context, String url, NetworkContext networkContext) {
        super(context, url, networkContext);
    }

    public static UserNameLoginRequest create(Context context, String userName, AutoLoginToken token) {
        UserNameLoginRequest task = new UserNameLoginRequest(context, Constant.BDPLATFORM_PASSPORT_URL, NetworkContext.getInstance());
        task.setRequestMode(4);
        task.setActionId((short) 46);
        // An empty name leaves userName null; it is then sent as a null value and later set as the
        // login name.
        if (!TextUtils.isEmpty(userName)) {
            task.userName = userName;
        }
        task.token = token;
        return task;
    }

    @Override
    protected boolean handleRetry(NetworkContext networkContext, int retCode, Result<String, Object> result, JSONObject data) {
        // Apart from removing the token on 36005, every non-zero code still returns true.
        if (retCode == 36005) {
            networkContext.removeToken(getContext(), token);
        }
        return true;
    }

    @Override
    protected JSONObject buildParams(NetworkContext networkContext) throws JSONException {
        JSONObject params = new JSONObject();
        // The id type is always sent as "1", whatever the token's own type, although the new token
        // keeps token.getAccountType().
        params.put("AccountIDType", "1");// 账号ID类型
        params.put("AccountIDValue", token.getAccountId());// 账号ID值
        params.put("AutoLoginSign", token.getAutoLoginSign());// 自动登录标志
        params.put("UserName", userName);
        return params;
    }

    @Override
    protected Result<Boolean, String> parseLogin(LoginUser user, JSONObject response) {
        // The base result is discarded; its value is null.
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

        AutoLoginToken newToken = new AutoLoginToken();
        newToken.setAccountType(token.getAccountType());
        newToken.setAccountId(accountID);

        newToken.setLoginType(user.getLoginType());//loginType
        newToken.setAutoLoginSign(autoLoginSign);
        user.setLoginName(userName);
        user.setAutoLoginToken(newToken);

        // Looked up by the new token, so extra info carries over only when an account matching it
        // is already stored.
        AccountInfo old = getNetworkContext().findAccount(getContext(), newToken);
        if (old != null) {
            user.setExtraInfo(old.getExtraInfo());
        }
        // OnlineTime is optional; when it is absent the user keeps its default online time.
        Number onlineTime = JsonUtils.getNumber(response, "OnlineTime");
        if (onlineTime != null) {
            user.setOnlineTime(onlineTime.longValue());
        }

        // 是否实名认证
        String isRealNameAuth = JsonUtils.getString(response, "IsRealNameAuth");
        // A non-numeric value is only printed, and the login still succeeds with the real-name
        // status left unset.
        if (!TextUtils.isEmpty(isRealNameAuth)) {
            try {
                user.setRealNameAuth(Integer.parseInt(isRealNameAuth));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // 反沉迷时间
        Number antiAddictionTime = JsonUtils.getNumber(response, "AntiAddictionTime");
        // AntiAddictionTime is optional and, when present, is stored as a long.
        if (antiAddictionTime != null) {
            user.setAntiAddictionTime(antiAddictionTime.longValue());
        }

        return parseResult;
    }
}
