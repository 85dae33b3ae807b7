/*
 * Serves as the single internal entry point for the SDK's account, payment, sharing and statistics
 * calls, as a lazily built singleton holding the init-time context and a main-thread Handler.
 * init() must run first: it stores the context both on the instance and in the static appContext,
 * pushes settings into NetworkContext and Constant, starts statistics and loads the channel
 * implementation. Most screen flows follow one pattern: build an Intent for AssistActivity with
 * action or option extras, register an ActivityResultLauncher naming the real screen and wrapping
 * the caller's Callback, then start AssistActivity. Queries read the logged-in user from
 * AccountManager and answer null, false or an empty user when there is none.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.game.publish.base.account.AccountListener;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.WeakLineLogin;
import com.baidu.game.publish.base.account.action.AccountLauncher;
import com.baidu.game.publish.base.network.DeviceInfo;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.network.keepalive.KeepAliveManager;
import com.baidu.game.publish.base.operation.authenticate.model.AuthenticateResult;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.share.ShareActivity;
import com.baidu.game.publish.base.share.ShareConfig;
import com.baidu.game.publish.base.stat.StatAgent;
import com.baidu.game.publish.base.stat.StatEvent;
import com.baidu.game.publish.base.stat.StatReporter;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.LogUtil;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.StringResUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.widget.AuthenticateActivity;
import com.baidu.game.publish.base.widget.BindPhoneActivity;
import com.baidu.game.publish.base.widget.CashierDeskActivity;
import com.baidu.game.publish.base.widget.ChangeBindPhoneActivity;
import com.baidu.game.publish.base.widget.ChangePasswordActivity;
import com.baidu.game.publish.base.widget.LoginActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformSdkHolder {
    /**
     * Set by init(). AuthCallback uses it to start authentication and keep-alive, so it stays null
     * until init() has run.
     */
    public static Context appContext;
    /**
     * Fallback context for getPlatformUser and getDeviceId when the caller passes null; only
     * init() sets it.
     */
    private Context context;
    /**
     * Created in init(). getBalance posts through it, so init() must have run before getBalance is
     * called.
     */
    private Handler mainHandler;

    /**
     * Wraps a login callback so that a successful login is followed by the authentication step.
     */
    private static class AuthCallback implements Callback<Void> {
        /**
         * The caller's callback. When it is null, every login result is ignored and no
         * authentication is started.
         */
        private Callback<Void> callback;

        private AuthCallback(Callback<Void> callback) {
            this.callback = callback;
        }

        public static AuthCallback wrap(Callback<Void> callback) {
            return new AuthCallback(callback);
        }

        @Override
        public void onResult(int resultCode, String desc, Void extra) {
            if (this.callback == null) {
                return;
            }
            // A failed login is reported as -21 with the login's own description, and
            // authentication is skipped.
            if (resultCode != 0) {
                this.callback.onResult(-21, desc, extra);
                return;
            }
            // Success leads straight into authenticate() with checkWayLogin true, so the caller
            // hears back only after that second screen returns its result.
            PlatformSdkHolder.getInstance().authenticate(PlatformSdkHolder.appContext, true, new Callback<Void>() {
                @Override
                public void onResult(int resultCode, String desc, Void extra) {
                    LogUtil.error("BDGameSDKLog", "ConcertActivity login callbackauthenticatePrivate" + resultCode + desc);
                    // Traced outcomes: authentication 0 gives the caller 0 with its description
                    // and starts keep-alive. A non-zero result with a message gives -1001 with
                    // that message. A non-zero result with an empty message gives -1002 with the
                    // local failure string.
                    if (resultCode == 0) {
                        AccountLauncher.isActive(PlatformSdkHolder.appContext);
                        AuthCallback.this.callback.onResult(0, desc, null);
                        LogUtil.warn(NetworkContext.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
                        KeepAliveManager.start(PlatformSdkHolder.appContext);
                    } else if (!TextUtils.isEmpty(desc)) {
                        AuthCallback.this.callback.onResult(-1001, desc, null);
                    } else {
                        AuthCallback.this.callback.onResult(-1002, StringResUtils.getString(PlatformSdkHolder.appContext, "bdp_account_authenticate_failed"), null);
                    }
                }
            });
        }
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance() first touches this class, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        static final PlatformSdkHolder INSTANCE = new PlatformSdkHolder();
    }

    /**
     * Static cache of the channel implementation. It is filled on the first getPublishFunc() call
     * and reused afterwards, including the no-op fallback.
     */
    private static PublishFunc publishFunc;

    /**
     * Only logs a denied permission; nothing is requested and the caller continues either way.
     */
    private static void checkPermission(Context context, String permission) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.info("Permission: " + permission + " DENIED");
        }
    }

    protected static PlatformSdkHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // Loads the channel implementation by reflection, falling back to a no-op one.
    private PublishFunc getPublishFunc() {
        if (publishFunc != null) {
            return publishFunc;
        }
        try {
            // Any reflection failure, including a missing class, a failed instantiation or a
            // failed cast, is caught here and leaves publishFunc null for the fallback below.
            publishFunc = (PublishFunc) Class.forName("com.baidu.game.publish.a").newInstance();
        } catch (Exception e) {
            LogUtil.error("initPublishFunc failed" + e.toString());
            e.printStackTrace();
        }
        if (publishFunc == null) {
            publishFunc = new NoOpPublishFunc();
        }
        return publishFunc;
    }

    /**
     * Each permission is checked and logged one by one through checkPermission; no permission
     * dialog is shown.
     */
    private static void requestRequiredPermissions(Context context) {
        checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
        checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");
        checkPermission(context, "android.permission.READ_PHONE_STATE");
        checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        checkPermission(context, "android.permission.INTERNET");
        checkPermission(context, "android.permission.GET_TASKS");
        checkPermission(context, "android.permission.CHANGE_NETWORK_STATE");
        checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        checkPermission(context, "android.permission.SYSTEM_ALERT_WINDOW");
    }

    /**
     * Same as loginPrivate plus the bundle_key_login_local extra. LoginActivity is the screen the
     * launcher opens, and the caller's callback receives its result.
     */
    protected void loginLocal(Context context, Callback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        intent.putExtra("bundle_key_login_local", true);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, LoginActivity.class));
        LogUtil.debug("BDGameSDKLog", "ConcertActivity loginLocal");
        // Starting an activity from a non-Activity context requires a new task, so the flag is
        // added only in that case.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected String getSdkVersion() {
        return Constant.sdkVersionName;
    }

    /**
     * Returns false without calling back when the context, the callback or the logged-in user is
     * missing. True only means the query was started and the callback will receive the outcome.
     */
    protected boolean queryAuthenticateStatus(final Context context, final Callback<Integer> callback) {
        if (context == null || callback == null) {
            return false;
        }
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }
        AccountLauncher.startAuthenticate(context, user.getUid(), "0", 0, new Callback<AuthenticateResult>() {
            @Override
            public void onResult(int resultCode, String desc, AuthenticateResult extra) {
                // A failure passes the code and description through with status -1. An exception
                // while reading the status, such as one caused by a null result object, is
                // reported as -2 with a null description and a null status.
                if (resultCode != 0) {
                    callback.onResult(resultCode, desc, -1);
                    return;
                }
                try {
                    callback.onResult(resultCode, desc, extra.getStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(-2, null, null);
                }
            }
        });
        return true;
    }

    protected void openAccountCenter(final Activity activity, Callback<Void> callback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", ConcertActivity.ACTION_ACCOUNT_CENTER);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    /**
     * Both checks must pass: a stored login user and AccountManager's logged-in flag. The balance
     * is posted to the main thread, so the callback runs after this method has already returned
     * true.
     */
    protected boolean getBalance(Activity activity, final Callback<Long> callback) {
        if (AccountManager.getInstance().getLoginUser() == null || !isLoggedIn()) {
            return false;
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(0, "", AccountManager.getInstance().getBalance());
            }
        });
        return true;
    }

    protected void clearLoginState(Context context) {
        AccountManager.getInstance().clearLoginState(context);
    }

    /**
     * Auto-login flow into LoginActivity. It differs from loginLocal only by leaving out the
     * local-login extra.
     */
    protected void loginPrivate(Context context, Callback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, LoginActivity.class));
        LogUtil.debug("BDGameSDKLog", "ConcertActivity loginPrivate");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * No option extras are added; the launcher opens ChangePasswordActivity and forwards its
     * result to the callback.
     */
    protected void changePassword(Activity activity, Callback<Void> callback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, ChangePasswordActivity.class));
        LogUtil.debug("BDGameSDKLog", "ConcertActivity changePasswordPrivate");
        activity.startActivity(intent);
    }

    /**
     * The setting values are copied into Constant and NetworkContext here. Later calls read them
     * from there, not from the setting object.
     */
    protected void init(Context context, BDPlatformSetting setting) {
        LogUtil.debug("GameService", "Uidprefertype = " + setting.getUidPreferType());
        this.context = context;
        requestRequiredPermissions(context);
        NetworkContext.getInstance().setAppId(setting.getAppId());
        NetworkContext.getInstance().setPackageName(context.getPackageName());
        NetworkContext.getInstance().setUidPreferType(setting.getUidPreferType());
        Constant.sDomain = setting.getDomain();
        Constant.sdkMode = setting.getSdkMode();
        LogUtil.info("The status is: " + (Constant.sDomain == BDPlatformSetting.Domain.DOMAIN_DEBUG ? "debug" : "online"));
        Constant.orientation = setting.getOrientation();
        Constant.updateDefaultURL();
        // Cleared on every init, together with LoginActivity's reset, so a repeated init starts
        // from the same state.
        Constant.Seda = null;
        LoginActivity.reset();
        StatReporter.init(context);
        LogUtil.info("Version: " + getSdkVersion());
        appContext = context;
        // The device fingerprint is computed here from a freshly loaded DeviceInfo and handed to
        // statistics before the start event is sent.
        StatAgent.getInstance(context).init(getDeviceFingerprint(context), Constant.MTA_APPKEY, Constant.sdkVersionName);
        StatAgent.getInstance(context).onEvent("bdp_game_start");
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The channel implementation's init result is only logged. init() neither waits for it nor
        // fails because of it.
        getPublishFunc().init(context, new Callback<Void>() {
            @Override
            public void onResult(int resultCode, String desc, Void extra) {
                LogUtil.verbose("Publish init Func Result: " + resultCode + " " + desc);
            }
        });
    }

    protected boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * A null context falls back to the one stored by init(). Returns null when no user is logged
     * in.
     */
    protected BDPlatformUser getPlatformUser(Context context) {
        if (context == null) {
            context = this.context;
        }
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user != null) {
            return user.toPlatformUser(context.getApplicationContext());
        }
        return null;
    }

    /**
     * Never returns null; it returns an empty string when no id is available. A null context
     * falls back to the one stored by init().
     */
    public String getDeviceId(Context context) {
        String deviceId = DeviceUtils.getDeviceId(context != null ? context : this.context);
        return deviceId == null ? "" : deviceId;
    }

    /**
     * Unlike the login flows, auto-login is turned off and the change-account flag is set before
     * LoginActivity opens.
     */
    protected void changeAccount(Activity activity, Callback<Void> callback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", false);
        intent.putExtra("bundle_key_changeaccount_flag", true);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, LoginActivity.class));
        LogUtil.debug("BDGameSDKLog", "ConcertActivity changeAccountPrivate[2]");
        activity.startActivity(intent);
    }

    protected boolean isAuthenticated(Context context) {
        return AccountLauncher.hasSession(context);
    }

    /**
     * Never returns null: without a login user, an empty BDGameUser is returned.
     */
    protected BDGameUser getGameUser(Context context) {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        return user != null ? user.toGameUser() : new BDGameUser();
    }

    protected void openPersonalCenter(Activity activity, Callback<Void> callback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", ConcertActivity.ACTION_PERSONAL_CENTER);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    protected String getUserName(Context context) {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user != null) {
            return user.getUserName();
        }
        return null;
    }

    protected String getDeviceFingerprint(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.load(context);
        return deviceInfo.getFingerprint(context);
    }

    protected boolean isAgreementAccepted() {
        return AccountLauncher.isUserVerified();
    }

    /**
     * Applies only to a user whose phone is already bound. Returns false when there is no platform
     * user, no login user or no bound phone; otherwise it opens the change screen and returns
     * true.
     */
    protected boolean changeBindPhone(Activity activity, Callback<Void> callback) {
        if (getPlatformUser(activity) == null) {
            return false;
        }
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user == null || !user.isPhoneBound()) {
            return false;
        }
        return updateBindPhone(activity, user, callback);
    }

    protected boolean isSdkReady(Context context) {
        return SdkStatus.getInstance().isReady();
    }

    /**
     * Delegates directly to the channel implementation, with none of the checks startPayment
     * performs.
     */
    public void pay(Activity activity, Callback<PayOrderInfo> callback) {
        getPublishFunc().pay(activity, callback);
    }

    /**
     * Returns true once the activity has been started. Any outcome reaches the caller only through
     * the callback.
     */
    private boolean updateBindPhone(Activity activity, LoginUser loginUser, Callback<Void> callback) {
        Log.i("GameService", "BDPlatformSDKHolder.UpdateBindPhoneActivity");
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_user", loginUser);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, ChangeBindPhoneActivity.class));
        activity.startActivity(intent);
        return true;
    }

    protected String getAccessToken() {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user != null) {
            return user.getAccessToken();
        }
        return null;
    }

    /**
     * Opens CashierDeskActivity with the order and extra string as given, without the validation
     * in startPayment, and always returns true.
     */
    protected boolean payPrivate(Context context, PayOrderInfo payOrderInfo, String callbackExtra, Callback<PayOrderInfo> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("order", payOrderInfo);
        intent.putExtra("callback_extra", callbackExtra);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, CashierDeskActivity.class));
        LogUtil.debug("BDGameSDKLog", "ConcertActivity payPrivate");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Goes through ConcertActivity with ACTION_BIND_PHONE. startBindPhone instead opens
     * BindPhoneActivity directly.
     */
    private boolean bindPhone(Activity activity, LoginUser user, Callback<Void> callback) {
        LogUtil.debug("GameService", "BDPlatformSDKHolder.BindPhoneActivity");
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", ConcertActivity.ACTION_BIND_PHONE);
        intent.putExtra("bundle_key_user", user);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, ConcertActivity.class));
        activity.startActivity(intent);
        return true;
    }

    protected void reportEvent(Context context, JSONObject json) {
        // The caller's JSON is attached as data to an event of fixed type 72.
        StatReporter.report(context, StatEvent.create(72).setData(json));
    }

    /**
     * Both paths below report through AuthCallback, so a successful guest login still has to pass
     * authentication before the caller sees 0.
     */
    protected void loginGuest(final Context context, Callback<Void> callback) {
        StatAgent.getInstance(context).onEvent("start_login_guest");
        final AuthCallback authCallback = AuthCallback.wrap(callback);
        if (BDGameSDKSetting.SDKMode.WEAK_LINE == Constant.sdkMode) {
            // Offline mode: fall back to a local guest account and report success shortly after.
            if (!WeakLineLogin.tryLogin(context, authCallback)) {
                // Reached only when tryLogin returns false. A local guest is created, and success
                // is reported on the main thread after 600 ms. When tryLogin returns true, nothing
                // more happens here.
                WeakLineLogin.createGuest(context);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        authCallback.onResult(0, context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
                    }
                }, 600);
                return;
            }
            return;
        }
        AccountLauncher.startQuickLogin(context, new Callback<Object>() {
            @Override
            public void onResult(int resultCode, String desc, Object obj) {
                // On success, two events are logged, then 0 is reported with the login string. On
                // failure, a toast shows the description and -1001 is reported with the failure
                // text, code and description joined; for example, code 5 with desc "x" yields
                // "<failed text>: 5x".
                if (resultCode == 0) {
                    StatAgent.getInstance(context).onEvent("guest_set");
                    StatAgent.getInstance(context).onEvent("login_success");
                    authCallback.onResult(0, context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
                    return;
                }
                ToastUtils.show(context, desc);
                authCallback.onResult(-1001, context.getString(ResourceUtils.getStringId(context, "bdp_passport_login_failed")) + ": " + resultCode + desc, null);
            }
        });
    }

    protected void reportStat(Context context, int statId) {
        // Sends an event with only the given id and no data; compare reportEvent.
        StatReporter.report(context, StatEvent.create(statId));
    }

    /**
     * Application-level setup, separate from init(): constants, lifecycle registration, and the
     * channel implementation's application hook.
     */
    protected void initApplication(Application application) {
        Constant.init();
        AppLifecycle.getInstance().register(application);
        getPublishFunc().onApplicationCreate(application);
    }

    /**
     * The opposite gate to changeBindPhone: it proceeds only when the user's phone is not yet
     * bound.
     */
    protected boolean startBindPhoneIfNeeded(Activity activity, Callback<Void> callback) {
        if (getPlatformUser(activity) == null) {
            return false;
        }
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }
        if (user.isPhoneBound()) {
            return false;
        }
        return bindPhone(activity, user, callback);
    }

    protected boolean startBindPhone(Activity activity, LoginUser loginUser, Callback<Void> callback) {
        LogUtil.debug("GameService", "BDPlatformSDKHolder.startBindPhoneNumPrivate");
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_user", loginUser);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, BindPhoneActivity.class));
        activity.startActivity(intent);
        return true;
    }

    /**
     * AuthCallback calls this with checkWayLogin true; authenticateWithMoney always passes false.
     */
    protected void authenticate(Context context, boolean checkWayLogin, Callback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_is_check_way_login", checkWayLogin);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, AuthenticateActivity.class));
        LogUtil.debug("BDGameSDKLog", "ConcertActivity authenticatePrivate");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same flow as authenticate, with checkWayLogin fixed to false and the amount added as
     * intent_key_money.
     */
    protected void authenticateWithMoney(Context context, int money, Callback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_is_check_way_login", false);
        intent.putExtra("intent_key_money", money);
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, AuthenticateActivity.class));
        LogUtil.debug("BDGameSDKLog", "ConcertActivity authenticatePrivate");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected void queryServerTime(Callback<Long> callback) {
        AccountManager.getInstance().queryServerTime(callback);
    }

    protected String getUid() {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user != null) {
            return user.getUid();
        }
        return null;
    }

    /**
     * A null order throws. Every other rejection returns false with -3002 and calls the callback
     * only if it is non-null, handing the order back.
     */
    protected boolean startPayment(final Context context, PayOrderInfo payOrderInfo, String debugUrl, Callback<PayOrderInfo> callback) {
        if (payOrderInfo == null) {
            throw new RuntimeException("BaiduPublishSDK: payOrderInfo null");
        } else if (!payOrderInfo.isCooperatorOrderSerialValid()) {
            if (callback != null) {
                callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_5")), payOrderInfo);
            }
            return false;
        } else if (TextUtils.isEmpty(getAccessToken())) {
            if (callback != null) {
                callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_6")), payOrderInfo);
            }
            return false;
        } else {
            // Three ext-info cases. If it parses to a JSON object, productId is added to it. If it
            // is non-empty but does not parse, the order is rejected with error_8. If it is empty,
            // a new object holding only productId is used. Example: ext "" with product "p1"
            // becomes {"productId":"p1"}.
            final String productId = payOrderInfo.getProductId();
            String extInfo = payOrderInfo.getExtInfo();
            // The product id is always carried inside the ext info JSON.
            JSONObject extJson = JsonUtils.parseObject(extInfo);
            if (extJson != null) {
                try {
                    extJson.put("productId", productId);
                    extInfo = extJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(-3002, e.getMessage(), payOrderInfo);
                    }
                    return false;
                }
            } else if (!TextUtils.isEmpty(extInfo)) {
                if (callback != null) {
                    callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_8")), payOrderInfo);
                }
                return false;
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("productId", productId);
                    extInfo = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(-3002, e.getMessage(), payOrderInfo);
                    }
                    return false;
                }
            }
            // The rewritten ext info is stored before the remaining checks, so an order rejected
            // below already carries it.
            payOrderInfo.setExtInfo(extInfo);
            // In the extended type, only a non-empty product id is required. Price, ratio and
            // product name are not checked on that branch.
            if (AccountLauncher.isExtendedType()) {
                if (TextUtils.isEmpty(productId)) {
                    if (callback != null) {
                        callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_2")), payOrderInfo);
                    }
                    return false;
                }
            } else {
                long totalPriceCent = payOrderInfo.getTotalPriceCent();
                // The bound is inclusive: 10000000 passes and 10000001 is rejected with error_3.
                if (totalPriceCent > 10000000) {
                    if (callback != null) {
                        callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_3")), payOrderInfo);
                    }
                    return false;
                }
                int ratio = payOrderInfo.getRatio();
                // Rejected only when both values are non-positive. For example, price 0 with ratio
                // 10 passes, as does price 100 with ratio 0.
                if (totalPriceCent <= 0 && ratio <= 0) {
                    if (callback != null) {
                        callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_4")), payOrderInfo);
                    }
                    return false;
                } else if (TextUtils.isEmpty(payOrderInfo.getProductName())) {
                    if (callback != null) {
                        callback.onResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_2")), payOrderInfo);
                    }
                    return false;
                }
            }
            // Valid orders open ConcertActivity with ACTION_PAY. True only means the screen was
            // started; the payment result reaches the callback through the launcher.
            Intent intent = new Intent(context, AssistActivity.class);
            intent.putExtra("intent_key_action", ConcertActivity.ACTION_PAY);
            intent.putExtra("intent_key_pay_order_info", payOrderInfo);
            intent.putExtra("intent_key_pay_debug_url", debugUrl);
            AssistActivity.setResultListener(new ActivityResultLauncher(callback, ConcertActivity.class));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
    }

    /**
     * Undoes the account, login-screen, statistics and constant setup. mainHandler and appContext
     * keep the values init() gave them.
     */
    protected void destroy(Context context) {
        AccountManager.getInstance().destroy(context);
        LoginActivity.reset();
        StatReporter.release();
        Constant.destroy();
    }

    protected void setAccountListener(AccountListener listener) {
        AccountManager.getInstance().setAccountListener(listener);
    }

    protected void initAccount(Context context, boolean enable) {
        AccountManager.initAccount(context, enable);
    }

    public void exit(Activity activity, BDExitListener listener) {
        getPublishFunc().exit(activity, listener);
    }

    /**
     * A String is shared as a link and a File as a photo. Any other content type adds only the
     * platform extra, with no URL, image or share type.
     */
    protected void share(ShareConfig.Platform platform, Activity activity, Object content, Callback<Void> callback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("sharePlatform", platform);
        if (content instanceof String) {
            intent.putExtra("shareURL", (String) content);
            intent.putExtra("shareType", ShareConfig.ShareType.Link);
        } else if (content instanceof File) {
            intent.putExtra("shareIMG", (File) content);
            intent.putExtra("shareType", ShareConfig.ShareType.Photo);
        }
        AssistActivity.setResultListener(new ActivityResultLauncher(callback, ShareActivity.class));
        activity.startActivity(intent);
    }
}
