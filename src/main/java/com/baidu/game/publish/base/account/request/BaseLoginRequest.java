/*
 * Shared response handling for passport login requests, built as a template. The final
 * handleResponse checks the required fields, builds a LoginUser and calls the subclass's
 * parseLogin to attach the auto-login token. It then saves the user and makes it current, and
 * finishes through onSuccess. Non-zero return codes other than 80031 go to handleRetry, and that
 * hook's boolean becomes the result.
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.action.AccountLauncher;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.PassportRequest;
import com.baidu.game.publish.base.net.model.Result;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONObject;

class BaseLoginRequest extends PassportRequest<Object> {

    /**
     * Private and never reassigned, so each successful login is saved and made current.
     */
    private boolean persist = true;

    protected BaseLoginRequest(Context context, String url, NetworkContext networkContext) {
        super(context, url, networkContext);
    }

    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
            return Constant.BDPLATFORM_PASSPORT_URL;
        }
        return super.getUrl();
    }

    @Override
    protected final boolean handleResponse(NetworkContext networkContext, int retCode, Result<String, Object> result, JSONObject data) {
        super.handleResponse(networkContext, retCode, result, data);
        // The raw response data is handed back in second, and true is returned, before any user is
        // parsed, so the caller can read the verification details.
        if (retCode == 80031) {
            //此次登录需要安全验证
            result.first = "安全验证不通过";
            result.second = data;
            return true;
        }
        if (retCode == 0) {
            // Only Uid, HasPhoneNum, AccessToken and IsGuest are required at this level. A missing
            // one stores a missingField message and returns false; the other fields may stay null.
            String uid = JsonUtils.getString(data, "Uid");
            if (TextUtils.isEmpty(uid)) {
                result.first = missingField("Uid");
                return false;
            }
            String userName = JsonUtils.getString(data, "UserName");

            String displayName = JsonUtils.getString(data, "DisplayName");
            // Read under the key spelled "rigister"; a null means the key is absent, and the
            // register flag is then left at its default.
            Boolean register = JsonUtils.getBoolean(data, "rigister");
            String accountID = JsonUtils.getString(data, "AccountID");
            String loginTypeRes = JsonUtils.getString(data, "loginType");

            String hasPhoneNum = JsonUtils.getString(data, "HasPhoneNum");
            if (TextUtils.isEmpty(hasPhoneNum)) {
                result.first = missingField("HasPhoneNum");
                return false;
            }
            String accessToken = JsonUtils.getString(data, "AccessToken");
            if (TextUtils.isEmpty(accessToken)) {
                result.first = missingField("AccessToken");
                return false;
            }
            String baiduAccessToken = JsonUtils.getString(data, "Baidu_AccessToken");
            String baiduID = JsonUtils.getString(data, "BaiduOauthID");
            String ueda = JsonUtils.getString(data, "Ueda");
            LoginUser user = new LoginUser();
            user.setUid(uid);
            user.setAccountId(accountID);
            user.setUserName(userName);
            user.setDisplayName(displayName);

            try {
                // Any non-zero integer means true, so "1" gives true and "0" gives false; text
                // such as "yes" fails the parse and yields an invalidField error.
                user.setHasPhoneNum(Integer.parseInt(hasPhoneNum) != 0);
            } catch (NumberFormatException e) {
                result.first = invalidField("HasPhoneNum");
                return false;
            }

            user.setAccessToken(accessToken);
            user.setBaiduAccessToken(baiduAccessToken);
            user.setBaiduOauthId(baiduID);

            // The login type is chosen in order: the response value, then the previously stored
            // user's type, then "tel". For example, a missing loginType with no stored user gives
            // "tel".
            LoginUser old = LoginUser.load(getContext());
            if (!TextUtils.isEmpty(loginTypeRes)) {
                user.setLoginType(loginTypeRes);
            } else if (old != null) {
                user.setLoginType(old.getLoginType());
            } else {
                user.setLoginType("tel");//default

            }
            if (!TextUtils.isEmpty(ueda)) {
                user.setUeda(ueda);
            }

            String isGuest = JsonUtils.getString(data, "IsGuest");

            if (TextUtils.isEmpty(isGuest)) {
                result.first = missingField("IsGuest");
                return false;
            }
            try {
                user.setGuest(Integer.parseInt(isGuest) != 0);
            } catch (NumberFormatException e) {
                result.first = invalidField("IsGuest");
                return false;
            }
            if (register != null) {
                user.setRegister(register);
            }
            String isGuestForbid = JsonUtils.getString(data, "IsGuestForbid");
            if (!TextUtils.isEmpty(isGuestForbid)) {
                if ("null".equals(isGuestForbid)) {
                }
            }

            // Only guests are affected. A 15-character name such as "Guest_123456789" becomes its
            // last 8 characters, "23456789", and this also replaces the user name.
            if (user.isGuest() && !TextUtils.isEmpty(displayName) && displayName.length() > 8) {
                // keep only the last 8 characters
                displayName = displayName.substring(displayName.length() - 8);
                user.setDisplayName(displayName);
                user.setUserName(displayName);
            }
            Result<Boolean, String> parseResult;
            // parseLogin must return a non-null Result, because first is read at once; every
            // subclass shown overrides it. It must also set the AutoLoginToken, which the next
            // check reads.
            parseResult = parseLogin(user, data);
            if (!parseResult.first) {
                result.first = parseResult.second;
                return false;
            }

            // HasEmail_91 becomes required, and must parse as an integer, only when the new
            // token's account type equals the global accountType.
            if (user.getAutoLoginToken().getAccountType() == AccountLauncher.accountType) {
                String hasEmail = JsonUtils.getString(data, "HasEmail_91");
                if (TextUtils.isEmpty(hasEmail)) {
                    result.first = missingField("HasEmail_91");
                    return false;
                }else {
                    try {
                        user.setHasEmail(Integer.parseInt(hasEmail) != 0);
                    } catch (NumberFormatException e) {
                        result.first = invalidField("HasEmail_91");
                        return false;
                    }

                }
            }
            // The user is saved through NetworkContext first, then set as its current user.
            if (persist) {
                saveUser(networkContext, user);
                networkContext.setCurrentUser(getContext(), user);
            }

            // The context is attached before onSuccess, so an override receives a user that is
            // already bound to it.
            user.attachContext(getContext());
            onSuccess(networkContext, retCode, result, user, data);
            return true;
        } else {
            // Non-zero codes return whatever handleRetry decides; the base hook returns true.
            if (!handleRetry(networkContext, retCode, result, data)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Hook for a successful login; by default it puts "ok" and the new LoginUser into the result.
     */
    protected void onSuccess(NetworkContext networkContext, int retCode, Result<String, Object> result, Object value, JSONObject data) {
        result.first = "ok";
        result.second = value;
    }

    private void saveUser(NetworkContext networkContext, LoginUser user) {
        networkContext.saveUser(getContext(), user);
    }

    /**
     * Subclasses fill in the token fields and report success, or failure with a message, through
     * the returned Result.
     */
    protected Result<Boolean, String> parseLogin(LoginUser user, JSONObject data) {
        return null;
    }

    /**
     * Hook for non-zero return codes; subclasses may clean up local state here, and its boolean
     * becomes the return value of handleResponse.
     */
    protected boolean handleRetry(NetworkContext networkContext, int retCode, Result<String, Object> result, JSONObject data) {
        return true;
    }
}
