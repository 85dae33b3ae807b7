package com.baidu.game.publish;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.baidu.game.publish.base.BDExitListener;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.OnGameExitListener;
import com.baidu.game.publish.base.SdkCore;
import com.baidu.game.publish.base.SessionController;
import com.baidu.game.publish.base.SessionFailedListener;
import com.baidu.game.publish.base.account.AccountListener;
import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.operation.OPHelper;
import com.baidu.game.publish.base.operation.OPlatform;
import com.baidu.game.publish.base.payment.PayFlow;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.share.ShareConfig;
import com.baidu.game.publish.base.utils.StringResUtils;
import com.baidu.game.publish.core.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK a game calls. Init and the float window go to the operation platform (OPHelper);
 * login, tokens and reports go to the platform core through SdkCore.
 */
public class BDGameSDK {
    private static Context sContext;
    private static IResponse<Long> sAntiAddictionListener;
    private static OPHelper.BDSessionController sSessionController;

    /**
     * A game's Application calls this in onCreate.
     */
    public static void initApplication(Application application) {
        SdkCore.initApplication(application);
        OPHelper.initApplication(application);
    }

    /**
     * The response hears 0 once the platform accepted the settings, -10 otherwise.
     */
    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        sContext = activity;
        OPHelper.init(activity, setting, response);
    }

    /**
     * Logs in without asking (the kept account, else a guest) and loads the float window. Codes:
     * 0 logged in, -21 (and the authentication step's codes) failed.
     */
    public static void loginAuto(final IResponse<Void> response) {
        if (sContext == null || !SdkCore.isSdkReady(sContext)) {
            if (response != null) {
                response.onResponse(-21, sContext == null ? "bdp_login_init_error"
                        : StringResUtils.getString(sContext, "bdp_login_init_error"), null);
            }
            return;
        }
        final Context context = sContext;
        SdkCore.loginAuto(context, new IResponse<Void>() {
            @Override
            public void onResponse(int code, String desc, Void extra) {
                if (code != 0) {
                    if (response != null) {
                        response.onResponse(code, desc, null);
                    }
                    return;
                }
                OPHelper.showSuspendWindowSync(context, new IResponse<Void>() {
                    @Override
                    public void onResponse(int code, String desc, Void extra) {
                        if (response != null) {
                            response.onResponse(code, desc, null);
                        }
                        if (code == 0) {
                            SdkCore.checkAntiAddiction(context, sAntiAddictionListener);
                        }
                    }
                });
            }
        });
    }

    /**
     * The response hears code 0 when the platform reports the login session invalid.
     */
    public static void setSessionInvalidListener(final IResponse<Void> response) {
        if (sSessionController != null) {
            sSessionController.register(false);
        }
        sSessionController = new OPHelper.BDSessionController(sContext, new SessionFailedListener() {
            @Override
            public void onSessionFailed(Context context, SessionController controller) {
                controller.resetSession();
                if (response != null) {
                    response.onResponse(0, null, null);
                }
            }
        });
        sSessionController.register(true);
    }

    /**
     * After each login the listener hears 1 when the user is not real-name verified and 0 when the
     * play time is used up.
     */
    public static void setAntiAddictionListener(IResponse<Long> listener) {
        sAntiAddictionListener = listener;
    }

    /**
     * The float window's change-account entry opens the change-account login; the response hears
     * its result.
     */
    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> response) {
        OPHelper.setSuspendWindowChangeAccountListener(activity, response);
    }

    /**
     * Play time is used up: a dialog that only closes the game.
     */
    public static void forceCloseDialog(final Activity activity) {
        final Dialog dialog = createDialog(activity, R.layout.bdp_dialog_app_force_close);
        dialog.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * The user is not real-name verified: a dialog that opens authentication and closes once it
     * succeeded.
     */
    public static void forceRealNameDialog(final Activity activity) {
        final Dialog dialog = createDialog(activity, R.layout.bdp_dialog_app_force_realname);
        dialog.findViewById(R.id.tv_to_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkCore.authenticate(activity, new IResponse<Void>() {
                    @Override
                    public void onResponse(int code, String desc, Void extra) {
                        if (code == 0) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private static Dialog createDialog(Activity activity, int layout) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Reports the player's character (stat event 72).
     */
    public static void updateGameCharacter(Context context, String roleName, String roleId,
                                           String region, String regionId, String roleLevel,
                                           String vip, boolean isCreate) {
        JSONObject json = new JSONObject();
        try {
            json.put("game_role_name", roleName);
            json.put("game_role_id", roleId);
            json.put("game_region", region);
            json.put("game_region_id", regionId);
            json.put("game_role_level", roleLevel);
            json.put("game_vip", vip);
            json.put("is_create", isCreate);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        SdkCore.reportEvent(context, json);
    }

    public static String getLoginAccessToken() {
        return getGameUser(sContext).getAccessToken();
    }

    public static String getLoginUid() {
        return getGameUser(sContext).getUid();
    }

    public static String getAccountID() {
        return getGameUser(sContext).getAccountId();
    }

    /**
     * The device's advertising id, sent with each request to the platform from now on.
     */
    public static void setOAID(String oaid) {
        NetworkContext.getInstance().setOaid(oaid);
    }

    /**
     * Asks whether to leave the game; the listener hears onGameExit when the player leaves.
     */
    public static void gameExit(Activity activity, final OnGameExitListener listener) {
        OPlatform.showExitDialog(activity, new BDExitListener() {
            @Override
            public void onExit() {
                OPHelper.closeSuspendWindow(null);
                if (listener != null) {
                    listener.onGameExit();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Pays an order through the platform's payment; false when the order is refused at once.
     */
    public static boolean pay(Activity activity, PayOrderInfo order, String debugUrl, IResponse<PayOrderInfo> response) {
        return SdkCore.startPayment(activity, order, debugUrl, response);
    }

    /**
     * Lets the channel, and the platform's payment for the orders its screens placed, deliver the
     * orders paid but not yet handed to the game; the listener hears each.
     */
    public static void dealLostOrder(Activity activity, final Callback<PayOrderInfo> listener) {
        Callback<PayOrderInfo> callback = new Callback<PayOrderInfo>() {
            @Override
            public void onResult(int resultCode, String desc, PayOrderInfo extra) {
                if (listener != null) {
                    listener.onResult(resultCode, desc, extra);
                }
            }
        };
        SdkCore.pay(activity, callback);
        PayFlow.dealLostOrders(activity, callback);
    }

    /**
     * Opens the login screen; the response hears its result.
     */
    public static void loginPrivate(Context context, IResponse<Void> response) {
        SdkCore.loginPrivate(context, response);
    }

    /**
     * Logs in only the account kept on this device; without one, or when its login fails, the
     * response hears the failure.
     */
    public static void loginLocal(Context context, IResponse<Void> response) {
        SdkCore.loginLocal(context, response);
    }

    /**
     * Opens the change-account login; the response hears its result.
     */
    public static void changeAccount(Activity activity, IResponse<Void> response) {
        SdkCore.changeAccount(activity, response);
    }

    public static void openAccountCenter(Activity activity, IResponse<Void> response) {
        SdkCore.openAccountCenter(activity, response);
    }

    public static void openPersonalCenter(Activity activity, IResponse<Void> response) {
        SdkCore.openPersonalCenter(activity, response);
    }

    /**
     * Opens phone binding when the logged-in user has no phone bound; false when it is not opened.
     */
    public static boolean startBindPhoneIfNeeded(Activity activity, IResponse<Void> response) {
        return SdkCore.startBindPhoneIfNeeded(activity, response);
    }

    /**
     * Opens the change of the bound phone; false when nobody with a bound phone is logged in.
     */
    public static boolean changeBindPhone(Activity activity, IResponse<Void> response) {
        return SdkCore.changeBindPhone(activity, response);
    }

    public static void changePassword(Activity activity, IResponse<Void> response) {
        SdkCore.changePassword(activity, response);
    }

    /**
     * Opens the real-name authentication.
     */
    public static void authenticate(Context context, IResponse<Void> response) {
        SdkCore.authenticate(context, response);
    }

    /**
     * Opens the real-name authentication for a payment of the given amount.
     */
    public static void authenticateWithMoney(Context context, int money, IResponse<Void> response) {
        SdkCore.authenticateWithMoney(context, money, response);
    }

    /**
     * The response hears the logged-in user's authentication status; false when nobody is logged in.
     */
    public static boolean queryAuthenticateStatus(Context context, IResponse<Integer> response) {
        return SdkCore.queryAuthenticateStatus(context, response);
    }

    /**
     * Shares a link (String) or a picture (File).
     */
    public static void share(ShareConfig.Platform platform, Activity activity, Object content, IResponse<Void> response) {
        SdkCore.share(platform, activity, content, response);
    }

    /**
     * The response hears the logged-in user's balance; false when nobody is logged in.
     */
    public static boolean getBalance(Activity activity, IResponse<Long> response) {
        return SdkCore.getBalance(activity, response);
    }

    /**
     * Opens the cashier desk for an order, without the checks of pay.
     */
    public static boolean payPrivate(Context context, PayOrderInfo order, String callbackExtra, IResponse<PayOrderInfo> response) {
        return SdkCore.payPrivate(context, order, callbackExtra, response);
    }

    public static void queryServerTime(IResponse<Long> response) {
        SdkCore.queryServerTime(response);
    }

    /**
     * Logs out and forgets the account kept on this device.
     */
    public static void clearLoginState(Context context) {
        SdkCore.clearLoginState(context);
    }

    public static void destroy(Context context) {
        SdkCore.destroy(context);
    }

    public static void setAccountListener(AccountListener listener) {
        SdkCore.setAccountListener(listener);
    }

    /**
     * With enable true, resumes the account kept on this device.
     */
    public static void initAccount(Context context, boolean enable) {
        SdkCore.initAccount(context, enable);
    }

    public static boolean isLoggedIn() {
        return SdkCore.isLoggedIn();
    }

    public static String getUserName(Context context) {
        return SdkCore.getUserName(context);
    }

    public static BDPlatformUser getPlatformUser(Context context) {
        return SdkCore.getPlatformUser(context);
    }

    public static BDGameUser getGameUser(Context context) {
        return SdkCore.getGameUser(context);
    }

    public static boolean isAuthenticated(Context context) {
        return SdkCore.isAuthenticated(context);
    }

    public static boolean isAgreementAccepted() {
        return SdkCore.isAgreementAccepted();
    }

    public static String getSdkVersion() {
        return SdkCore.getSdkVersion();
    }

    public static String getDeviceId(Context context) {
        return SdkCore.getDeviceId(context);
    }

    public static String getDeviceFingerprint(Context context) {
        return SdkCore.getDeviceFingerprint(context);
    }
}
