package com.baidu.game.publish.base.account.request;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.PassportRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes one thing of the account of an access token, in mode 4: action 130 binds a phone number
 * (PhoneNum; a number bound before is replaced), action 131 sets a new password (NewPassword). It
 * produces no result value.
 */
public class AccountUpdateRequest extends PassportRequest<Void> {
    public static final short ACTION_BIND_PHONE = 130;
    public static final short ACTION_CHANGE_PASSWORD = 131;

    private final String accessToken;
    private final String key;
    private final String value;

    private AccountUpdateRequest(Context context, short actionId, String accessToken, String key, String value) {
        super(context, Constant.BDPLATFORM_PASSPORT_URL, NetworkContext.getInstance());
        setRequestMode(4);
        setActionId(actionId);
        this.accessToken = accessToken;
        this.key = key;
        this.value = value;
    }

    public static AccountUpdateRequest bindPhone(Context context, String accessToken, String phoneNum) {
        return new AccountUpdateRequest(context, ACTION_BIND_PHONE, accessToken, "PhoneNum", phoneNum);
    }

    public static AccountUpdateRequest changePassword(Context context, String accessToken, String password) {
        return new AccountUpdateRequest(context, ACTION_CHANGE_PASSWORD, accessToken, "NewPassword", password);
    }

    @Override
    protected JSONObject buildParams(NetworkContext networkContext) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        params.put(key, value);
        return params;
    }
}
