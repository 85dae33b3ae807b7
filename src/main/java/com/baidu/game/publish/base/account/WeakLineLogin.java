package com.baidu.game.publish.base.account;

import android.content.Context;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.StringResUtils;

/**
 * Login of WEAK_LINE mode, made on the device without the passport server: the login kept from
 * the last start, else a local guest of this device.
 */
public class WeakLineLogin {
    public static final String LOGIN_TYPE_LOCAL = "local";

    /**
     * Logs the kept user in again and reports success; false when there is none.
     */
    public static boolean tryLogin(Context context, Callback<Void> callback) {
        LoginUser user = LoginUser.load(context);
        if (user == null) {
            return false;
        }
        NetworkContext.getInstance().setCurrentUser(context, user);
        callback.onResult(0, StringResUtils.getString(context, "bdp_passport_login"), null);
        return true;
    }

    /**
     * Makes this device's local guest the logged-in user.
     */
    public static LoginUser createGuest(Context context) {
        String deviceId = DeviceUtils.getDeviceId(context);
        LoginUser user = new LoginUser();
        user.setUid("local_" + deviceId);
        user.setAccountId(deviceId);
        user.setGuest(true);
        user.setLoginType(LOGIN_TYPE_LOCAL);
        String name = deviceId == null ? "" : deviceId.substring(Math.max(0, deviceId.length() - 8));
        user.setUserName(name);
        user.setDisplayName(name);
        user.attachContext(context);
        NetworkContext.getInstance().setCurrentUser(context, user);
        return user;
    }
}
