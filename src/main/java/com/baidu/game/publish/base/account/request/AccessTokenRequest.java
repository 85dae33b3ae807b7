/*
 * Posts an access token to the passport endpoint as a one-field JSON body. On return code 0 the
 * result text becomes "ok".
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.PassportRequest;
import com.baidu.game.publish.base.net.model.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequest extends PassportRequest<Void> {
    /**
     * Set only by create and sent as the "AccessToken" parameter.
     */
    private String accessToken;

    private AccessTokenRequest(Context context, String url, NetworkContext networkContext) {
        super(context, url, networkContext);
    }

    /**
     * The request mode and action id must be set here, before the request is sent; the token is
     * stored as given, even if null.
     */
    public static AccessTokenRequest create(Context context, String accessToken) {
        AccessTokenRequest task = new AccessTokenRequest(context, Constant.BDPLATFORM_PASSPORT_URL, NetworkContext.getInstance());
        task.setRequestMode(4);
        task.setActionId((short) 9);

        task.accessToken = accessToken;
        return task;
    }

    /**
     * The constant is used when it is non-empty; an empty or null constant falls back to the URL
     * given to the superclass.
     */
    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
            return Constant.BDPLATFORM_PASSPORT_URL;
        } else {
            return super.getUrl();
        }
    }

    @Override
    protected JSONObject buildParams(NetworkContext networkContext) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        return params;
    }

    @Override
    protected boolean handleResponse(NetworkContext networkContext, int retCode, Result<String, Void> result, JSONObject data) {
        // The superclass handling runs first, then "ok" overwrites the text for code 0. The method
        // returns true for every code, so failures show only in the result.
        super.handleResponse(networkContext, retCode, result, data);
        if (retCode == 0) {
            result.first = "ok";
        }
        return true;
    }
}
