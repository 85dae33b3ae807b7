/*
 * Runs a login with no stored credentials under request mode 0 and action id 61. parseLogin builds
 * the new token with the global accountType. So the HasEmail_91 check in BaseLoginRequest always
 * applies to this request. With no handleRetry override, non-zero codes are reported as handled.
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.action.AccountLauncher;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.model.Result;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONObject;

public class QuickLoginRequest extends BaseLoginRequest {

    private QuickLoginRequest(Context context, String url, NetworkContext networkContext) {
        super(context, url, networkContext);
    }

    public static QuickLoginRequest create(Context context) {
        QuickLoginRequest task = new QuickLoginRequest(context, Constant.BDPLATFORM_PASSPORT_URL, NetworkContext.getInstance());
        // The factory sets mode 0, unlike the mode 4 used by the token logins; no login name or
        // stored token is supplied.
        task.setRequestMode(0);
        task.setActionId((short) 61);
        return task;
    }

    @Override
    protected Result<Boolean, String> parseLogin(LoginUser user, JSONObject response) {
        // The base parseLogin returns null and is not used here.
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
        // The global type is stamped into the token, so the comparison in BaseLoginRequest always
        // matches and HasEmail_91 is required.
        newToken.setAccountType(AccountLauncher.accountType);
        newToken.setAccountId(accountID);
        newToken.setAutoLoginSign(autoLoginSign);
        newToken.setLoginType(user.getLoginType());//loginType
        user.setAutoLoginToken(newToken);

        return parseResult;
    }
}
