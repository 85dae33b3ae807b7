/*
 * A static facade: most methods forward to the PlatformSdkHolder singleton and turn the game's
 * IResponse into a Callback that ignores a null response. Beyond forwarding, it builds the
 * platform settings at init and chooses between token login and guest login. It runs the
 * anti-addiction check with a main-thread timer, clears the session after a failed float-window
 * load, and reads the float-window meta-data flag. The timer's handler and task are static state
 * that checkAntiAddiction and stopAntiAddiction share.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.AccountListener;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.action.AccountLauncher;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.network.keepalive.KeepAliveManager;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.share.ShareConfig;
import com.baidu.game.publish.base.utils.MetaDataUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reaches PlatformSdkHolder, whose members are visible only in this package, for the public SDK
 * (BDGameSDK) and the operation platform (OPHelper).
 */
public class SdkCore {
    /** Manifest meta-data: false loads the float window after login without waiting for it. */
    public static final String META_SYNC_LOAD_SUSPEND_WINDOW = "BDGameSyncLoadSuspendWindow";

    /**
     * The handler and task of the pending time-limit check. Both are null when nothing is
     * scheduled, and stopAntiAddiction uses them to cancel the check.
     */
    private static Handler antiAddictionHandler;
    private static Runnable antiAddictionCheck;

    private static PlatformSdkHolder holder() {
        return PlatformSdkHolder.getInstance();
    }

    /**
     * The adapter may hold a null response, in which case each result is dropped. It calls back on
     * whatever thread the result arrives on.
     */
    private static <T> Callback<T> toCallback(final IResponse<T> response) {
        return new Callback<T>() {
            @Override
            public void onResult(int resultCode, String desc, T extra) {
                if (response != null) {
                    response.onResponse(resultCode, desc, extra);
                }
            }
        };
    }

    public static void initApplication(Application application) {
        holder().initApplication(application);
    }

    /**
     * Hands the game's settings to PlatformSdkHolder.init and resumes the login kept from the last
     * start, so loginAuto can log it in again.
     */
    public static void init(Context context, BDGameSDKSetting setting) {
        // Fields are copied one by one, so a new setting in BDGameSDKSetting reaches the platform
        // only if a line is added here. uidPreferType stays at its default of 0.
        BDPlatformSetting platformSetting = new BDPlatformSetting();
        platformSetting.setAppID(setting.getAppID());
        platformSetting.setAppKey(setting.getAppKey());
        platformSetting.setOrientation(setting.getOrientation());
        platformSetting.setMode(setting.getMode());
        platformSetting.setDomain(setting.getDomain());
        platformSetting.setEnableAds(setting.isEnableAds());
        holder().init(context, platformSetting);
    }

    /**
     * Logs in without asking: the account kept on this device logs in again with its token;
     * without one (or when that fails) a guest login runs, followed by its authentication step.
     * A weak-line game always takes the guest path, which keeps its local guest.
     */
    public static void loginAuto(final Context context, final IResponse<Void> response) {
        // The response is adapted once, so both login paths report through the same adapter.
        final Callback<Void> callback = toCallback(response);
        LoginUser kept = LoginUser.load(context);
        // A token login needs all three: online mode, a token and a non-empty user name. A kept
        // user with an empty name, for example, goes to the guest login.
        if (Constant.sdkMode == BDGameSDKSetting.SDKMode.ONLINE && kept != null
                && kept.getAutoLoginToken() != null && !TextUtils.isEmpty(kept.getUserName())) {
            AccountLauncher.startUserNameLogin(context, kept.getUserName(), kept.getAutoLoginToken(), new Callback<Object>() {
                @Override
                public void onResult(int resultCode, String desc, Object extra) {
                    if (resultCode == 0) {
                        // Keep-alive is started here only after a successful token login.
                        KeepAliveManager.start(context);
                        callback.onResult(0, desc, null);
                    } else {
                        // A failed token login falls back to a guest login, and the response then
                        // hears the guest result instead of the failure.
                        holder().loginGuest(context, callback);
                    }
                }
            });
            // Returning here stops the guest login below from also starting while the token login
            // is under way.
            return;
        }
        holder().loginGuest(context, callback);
    }

    /**
     * Tells the listener, once per login, code 1 when the user is not real-name verified (as the
     * server answers), and code 0 when the play time the login reply gave is used up; extraData
     * is that time in seconds.
     */
    public static synchronized void checkAntiAddiction(Context context, final IResponse<Long> listener) {
        // Any timer from an earlier call is cancelled first, so at most one limit check is
        // pending. A call with no listener or no user only cancels.
        stopAntiAddiction();
        final LoginUser user = AccountManager.getInstance().getLoginUser();
        if (listener == null || user == null) {
            return;
        }
        // The real-name report and the time-limit report are independent, so a user can get both
        // codes, one of them or neither.
        holder().queryAuthenticateStatus(context, new Callback<Integer>() {
            @Override
            public void onResult(int resultCode, String desc, Integer status) {
                // Status 1 counts as verified. A successful query with any other status, or with
                // none, reports code 1; a failed query reports nothing.
                if (resultCode == 0 && (status == null || status != 1)) {
                    listener.onResponse(1, desc, user.getAntiAddictionTime());
                }
            }
        });
        // A reply without AntiAddictionTime (0) sets no limit.
        final long seconds = user.getAntiAddictionTime();
        // The real-name query above has already been started when this returns early.
        if (seconds <= 0) {
            return;
        }
        antiAddictionHandler = new Handler(Looper.getMainLooper());
        antiAddictionCheck = new Runnable() {
            @Override
            public void run() {
                // The identity comparison skips the report if the user logged out, or if another
                // login replaced this LoginUser object, before the time ran out.
                if (AccountManager.getInstance().getLoginUser() == user) {
                    listener.onResponse(0, null, seconds);
                }
            }
        };
        // Seconds become milliseconds; 3600, for example, posts the check one hour ahead on the
        // main looper.
        antiAddictionHandler.postDelayed(antiAddictionCheck, seconds * 1000L);
    }

    private static void stopAntiAddiction() {
        if (antiAddictionHandler != null) {
            antiAddictionHandler.removeCallbacks(antiAddictionCheck);
        }
        // Both fields are cleared even when there was no handler, so the next check starts from a
        // clean state.
        antiAddictionHandler = null;
        antiAddictionCheck = null;
    }

    public static void authenticate(Context context, IResponse<Void> response) {
        holder().authenticate(context, false, toCallback(response));
    }

    /**
     * Opens the change-account login; the response hears its result.
     */
    public static void changeAccount(Activity activity, IResponse<Void> response) {
        holder().changeAccount(activity, toCallback(response));
    }

    /**
     * Reports an SDK error code as a stat event.
     */
    public static void reportError(Context context, int errorCode) {
        holder().reportStat(context, errorCode);
    }

    /**
     * After a failed synchronous float window load the login is reported failed, so this run
     * forgets it; the account stays kept for the next login.
     */
    public static void onSuspendWindowLoadFailed(Context context) {
        // Only in-memory state is cleared here: the keep-alive and the network context's current
        // user.
        KeepAliveManager.stop();
        NetworkContext.getInstance().clearCurrentUser();
    }

    /**
     * True unless the manifest meta-data BDGameSyncLoadSuspendWindow is false.
     */
    public static boolean isSyncLoadSuspendWindow(Context context) {
        // The value may be a Boolean or a String, and String.valueOf turns either into text, so
        // both false and "false" disable the sync load.
        HashMap<String, Object> values = MetaDataUtils.getMetaData(context, META_SYNC_LOAD_SUSPEND_WINDOW);
        Object value = values.get(META_SYNC_LOAD_SUSPEND_WINDOW);
        // Only a case-insensitive "false" gives false. A missing key gives true, "FALSE" gives
        // false and "0" gives true.
        return value == null || !"false".equalsIgnoreCase(String.valueOf(value));
    }

    public static BDGameUser getGameUser(Context context) {
        return holder().getGameUser(context);
    }

    public static void reportEvent(Context context, JSONObject json) {
        holder().reportEvent(context, json);
    }

    public static boolean isSdkReady(Context context) {
        return holder().isSdkReady(context);
    }

    public static boolean startPayment(Context context, PayOrderInfo order, String debugUrl, IResponse<PayOrderInfo> response) {
        return holder().startPayment(context, order, debugUrl, toCallback(response));
    }

    public static void pay(Activity activity, Callback<PayOrderInfo> callback) {
        // Unlike the other forwarders, this one takes a Callback directly and passes it on without
        // the null-tolerant adapter.
        holder().pay(activity, callback);
    }

    public static void loginPrivate(Context context, IResponse<Void> response) {
        holder().loginPrivate(context, toCallback(response));
    }

    public static void loginLocal(Context context, IResponse<Void> response) {
        holder().loginLocal(context, toCallback(response));
    }

    public static void openAccountCenter(Activity activity, IResponse<Void> response) {
        holder().openAccountCenter(activity, toCallback(response));
    }

    public static void openPersonalCenter(Activity activity, IResponse<Void> response) {
        holder().openPersonalCenter(activity, toCallback(response));
    }

    public static boolean startBindPhoneIfNeeded(Activity activity, IResponse<Void> response) {
        return holder().startBindPhoneIfNeeded(activity, toCallback(response));
    }

    public static boolean changeBindPhone(Activity activity, IResponse<Void> response) {
        return holder().changeBindPhone(activity, toCallback(response));
    }

    public static void changePassword(Activity activity, IResponse<Void> response) {
        holder().changePassword(activity, toCallback(response));
    }

    public static void authenticateWithMoney(Context context, int money, IResponse<Void> response) {
        holder().authenticateWithMoney(context, money, toCallback(response));
    }

    public static boolean queryAuthenticateStatus(Context context, IResponse<Integer> response) {
        // checkAntiAddiction calls the same holder method with its own Callback, while this one
        // reports straight to the game's response.
        return holder().queryAuthenticateStatus(context, toCallback(response));
    }

    public static void share(ShareConfig.Platform platform, Activity activity, Object content, IResponse<Void> response) {
        holder().share(platform, activity, content, toCallback(response));
    }

    public static boolean getBalance(Activity activity, IResponse<Long> response) {
        return holder().getBalance(activity, toCallback(response));
    }

    public static boolean payPrivate(Context context, PayOrderInfo order, String callbackExtra, IResponse<PayOrderInfo> response) {
        return holder().payPrivate(context, order, callbackExtra, toCallback(response));
    }

    public static void queryServerTime(IResponse<Long> response) {
        holder().queryServerTime(toCallback(response));
    }

    public static void clearLoginState(Context context) {
        holder().clearLoginState(context);
    }

    public static void destroy(Context context) {
        holder().destroy(context);
    }

    public static void setAccountListener(AccountListener listener) {
        holder().setAccountListener(listener);
    }

    public static void initAccount(Context context, boolean enable) {
        holder().initAccount(context, enable);
    }

    public static boolean isLoggedIn() {
        return holder().isLoggedIn();
    }

    public static String getUserName(Context context) {
        return holder().getUserName(context);
    }

    public static BDPlatformUser getPlatformUser(Context context) {
        return holder().getPlatformUser(context);
    }

    public static boolean isAuthenticated(Context context) {
        return holder().isAuthenticated(context);
    }

    public static boolean isAgreementAccepted() {
        return holder().isAgreementAccepted();
    }

    public static String getSdkVersion() {
        return holder().getSdkVersion();
    }

    public static String getDeviceId(Context context) {
        return holder().getDeviceId(context);
    }

    public static String getDeviceFingerprint(Context context) {
        return holder().getDeviceFingerprint(context);
    }
}
