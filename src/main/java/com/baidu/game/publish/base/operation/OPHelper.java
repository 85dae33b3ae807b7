/*
 * Bridges the game SDK to OPlatform. init converts the game settings into BDPlatformSettings and
 * gives OPlatform a callback that, on init_state 1, initialises SdkCore and notifies the caller.
 * Each nested callback parses a JSON string from OPlatform, reads one integer state field, and
 * maps it onto SdkCore calls or an IResponse code: 0 for success, -10 for failure, -21 for a
 * failed float window. The float-window helpers choose synchronous or asynchronous loading from
 * SdkCore.isSyncLoadSuspendWindow, and session-failure and change-account events arrive through
 * callbacks registered with OPlatform.
 */
package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.InitTracker;
import com.baidu.game.publish.base.SdkCore;
import com.baidu.game.publish.base.SessionController;
import com.baidu.game.publish.base.SessionFailedListener;
import com.baidu.game.publish.base.utils.LogUtils;
import com.baidu.game.publish.base.utils.StringUtils;

import org.json.JSONObject;

public class OPHelper {

    /**
     * Session watcher that, once registered with OPlatform, turns a state_code of 1004 into a call
     * to the SessionFailedListener, passing itself as the SessionController.
     */
    public static class BDSessionController extends IOPSDKCallBack implements SessionController {
        private Context context;
        private SessionFailedListener listener;

        public BDSessionController(Context context, SessionFailedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onResponse(String result) {
            int state_code = -1;
            try {
                JSONObject object = new JSONObject(result);
                state_code = object.getInt("state_code");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Only 1004 is acted on; other codes, or a null listener, do nothing.
            if (state_code == 1004 && listener != null) {
                listener.onSessionFailed(context, this);
            }
        }

        @Override
        public void register(boolean enable) {
            // Registering hands this object to OPlatform.setSessionFailedCallBack; unregistering
            // passes null there instead.
            if (enable) {
                OPlatform.setSessionFailedCallBack(this);
            } else {
                OPlatform.setSessionFailedCallBack(null);
            }
        }

        @Override
        public String getName() {
            return "OPlatform";
        }

        @Override
        public void resetSession() {
            OPlatform.resetLoginState();
        }
    }

    /**
     * Receives OPlatform's init result and finishes the SDK start-up, reporting to the optional
     * caller responder.
     */
    private static class BDInitCallback extends IOPSDKCallBack {
        private IResponse<Void> cpResponser;
        private Context context;
        private BDGameSDKSetting setting;

        private BDInitCallback(Context context,
                               BDGameSDKSetting setting, IResponse<Void> cpResponser) {
            this.setting = setting;
            this.cpResponser = cpResponser;
            this.context = context;
        }

        private void applyFail() {

            if (cpResponser != null) {
                // Failure is reported as code -10 with the init-fail string; a null responder gets
                // nothing.
                cpResponser.onResponse(-10,
                        StringUtils.getString(context, "bdp_game_init_fail"), null);
            }
        }

        private void applySuccess() {
            // InitTracker is told of the success before the responder is called.
            InitTracker.getInstance().onInitSuccess();
            if (cpResponser != null) {
                cpResponser.onResponse(
                        0,
                        StringUtils.getString(
                                context,
                                "bdp_game_init_success"), null);
            }
        }

        private void initBDPSDK() {
            SdkCore.init(context, setting);
        }

        public static BDInitCallback newInstance(Context context,
                                                 BDGameSDKSetting setting, IResponse<Void> cpResponser) {
            return new BDInitCallback(context, setting, cpResponser);
        }

        @Override
        public void onResponse(String result) {
            int state = -1;
            try {
                // Any exception while parsing, such as a missing init_state, counts as failure.
                state = new JSONObject(result).getInt("init_state");
            } catch (Exception e) {
                applyFail();
                return;
            }

            // Only init_state 1 counts as success; for example, 0 or 2 reports -10.
            if (state != 1) {
                applyFail();
            } else {
                // SdkCore.init runs before the success notifications, so the core is already
                // initialised with the caller's settings when the responder hears code 0.
                initBDPSDK();
                applySuccess();
            }
        }
    }

    /**
     * Callback for a float-window data load that reports success or failure to an optional
     * response and counts the failed attempts.
     */
    private static class RetryShowSuspendWindonwCallback extends IOPSDKCallBack {
        private static final int MAX_RETRY_COUNT = 1;
        private int retryIndex = 0;
        private Context context;
        private IResponse<Void> response;

        private RetryShowSuspendWindonwCallback(Context context,
                                                IResponse<Void> response) {
            this.context = context;
            this.response = response;
        }

        private void applyFail(String message) {
            // The counter is raised before the check. The first failure takes retryIndex from 0 to
            // 1, and 1 < MAX_RETRY_COUNT (1) is false, so the failure is reported at once.
            // Whenever a retry is allowed, this same object is passed back to getFloatWindowData,
            // so the count carries across attempts.
            retryIndex++;
            if(!canRetry()){
                if(response!=null){
                    response.onResponse(-10, message, null);
                }
                // Error code 46 is reported to SdkCore on every final failure, even when there is
                // no response to notify.
                SdkCore.reportError(context, 46);
                return;
            }
            OPlatform.getFloatWindowData(this);
        }

        private void applySuccess() {
            LogUtils.debug("BDGameSDK", "ShowSuspendWindonw Success");
            if (response != null) {
                response.onResponse(0, null, null);
            }
        }

        private boolean canRetry(){
            // Without a response there is never a retry.
            if (response == null) {
                return false;
            }
            return retryIndex<MAX_RETRY_COUNT;
        }

        public static RetryShowSuspendWindonwCallback newInstance(Context context,
                                                                  IResponse<Void> callback) {
            return new RetryShowSuspendWindonwCallback(context, callback);
        }

        @Override
        public void onResponse(String result) {
            int state = -1;
            try {
                state = new JSONObject(result).getInt("state_code");
            } catch (Exception e) {
                e.printStackTrace();
                applyFail(StringUtils.getString(context, "bdp_game_login_suspend_window_fail"));
                return;
            }

            // Only OPlatformInternal.STATE_FLOAT_DATA_LOADED counts as success; every other
            // state_code, like a parse error, goes through applyFail.
            if (state == OPlatformInternal.STATE_FLOAT_DATA_LOADED) {
                applySuccess();
            } else {
                applyFail(StringUtils.getString(context, "bdp_game_login_suspend_window_fail"));
            }
        }
    }

    /**
     * Listens for float-window events and starts the SDK's change-account flow when state_code is
     * 2005.
     */
    private static class OnChangeAccountCallback extends IOPSDKCallBack {
        private IResponse<Void> cpChangeAccountResponser;
        private Activity context;

        private OnChangeAccountCallback(Activity context,
                                        IResponse<Void> cpChangeAccountResponser) {
            this.context = context;
            this.cpChangeAccountResponser = cpChangeAccountResponser;
        }

        public static OnChangeAccountCallback newInstance(Activity context,
                                                          IResponse<Void> cpChangeAccountResponser) {
            return new OnChangeAccountCallback(context,
                    cpChangeAccountResponser);
        }

        @Override
        public void onResponse(String result) {
            int state = -1;
            try {
                state = new JSONObject(result).getInt("state_code");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Every other code is only logged; a parse failure is printed and dropped without
            // reaching this switch.
            switch (state) {
                case 2005:
                    SdkCore.changeAccount(context, cpChangeAccountResponser);
                    break;
                default:
                    LogUtils.error("op sdk", "IOPSDKCallBack response code is : "+state);
                    break;
            }
        }
    }

    /**
     * Adapts the float-window load result into the login response of the caller.
     */
    public static class ResponseWrapper implements IResponse<Void> {
        private IResponse<Void> callback;
        private Context context;
        /**
         * The initial value is overwritten by the constructor; the two wrap factories choose true
         * or false.
         */
        private boolean showSuspendWindowOnFail = true;

        private ResponseWrapper(Context context, boolean showSuspendWindowOnFail,
                                IResponse<Void> callback) {
            this.callback = callback;
            this.context = context;
            this.showSuspendWindowOnFail = showSuspendWindowOnFail;
        }

        public static IResponse<Void> wrap(Context context, IResponse<Void> callback) {
            return new ResponseWrapper(context,true, callback);
        }

        /**
         * No callback and no failure hook, so whatever result reaches this wrapper has no further
         * effect.
         */
        public static IResponse<Void> wrap(Context context) {
            return new ResponseWrapper(context,false, null);
        }

        private void onFail(String message) {
            // Runs before the callback, so SdkCore has already handled the failed load when the
            // caller hears -21.
            if (showSuspendWindowOnFail) {
                SdkCore.onSuspendWindowLoadFailed(context);
            }

            if (callback != null) {
                // The caller sees -21 with the original message, whatever failure code arrived,
                // for example -10 from the retry callback.
                callback.onResponse(-21, message, null);
            }
        }

        private void onSuccess() {
            if (callback != null) {
                // Success replaces the incoming message with the login-success string.
                callback.onResponse(0, StringUtils.getString(
                        context, "bdp_game_login_success"), null);
            }
        }

        @Override
        public void onResponse(int code, String message, Void extra) {
            if (code == 0) {
                onSuccess();
            } else {
                onFail(message);
            }
        }
    }

    public static void closeFloatWindow(){
        OPlatform.closeFloatWindow();
    }

    public static void closeSuspendWindow(Context context) {
        // The suspend-window callback is cleared before the window is closed.
        setSuspendWindowCallback(null);
        closeFloatWindow();
    }

    public static void setSuspendWindowCallback(IOPSDKCallBack callBack) {
        OPlatform.setSuspendWindowCallBack(callBack);
    }

    /**
     * The float window's change-account event (state_code 2005) opens the change-account login;
     * the response hears its result.
     */
    public static void setSuspendWindowChangeAccountListener(Activity activity,
                                                             IResponse<Void> response) {
        setSuspendWindowCallback(OnChangeAccountCallback.newInstance(activity, response));
    }

    public static void initApplication(final Application app) {
        OPlatform.initApplication(app);
    }

    /**
     * A new retry callback is built for each call, so every load starts with retryIndex at 0.
     */
    public static void loadFloatWindowData(Context context, IResponse<Void> response){
        OPlatform.getFloatWindowData(RetryShowSuspendWindonwCallback
                .newInstance(context, response));
    }

    public static void showSuspendWindow(final Context context) {
        // In synchronous mode the load gets a silent wrapper; in asynchronous mode no response is
        // attached. In both modes a final failure still reports error 46 to SdkCore.
        if (SdkCore.isSyncLoadSuspendWindow(context)) {
            loadFloatWindowData(context, ResponseWrapper.wrap(context));
        } else {
            loadFloatWindowData(context, null);
        }
    }

    public static void showSuspendWindowSync(final Context context,
                                             final IResponse<Void> callback) {
        // Synchronous mode holds back the caller's callback until the float-window data has loaded
        // or failed. Success gives 0 with the login-success string; failure calls
        // SdkCore.onSuspendWindowLoadFailed and then gives -21.
        if (SdkCore.isSyncLoadSuspendWindow(context)) {
            LogUtils.debug("login", "synchronous load SuspendWindonw");
            loadFloatWindowData(context, ResponseWrapper.wrap(context, callback));
        } else {
            LogUtils.debug("login", "asynchronous load SuspendWindonw");
            // Asynchronous mode starts the load without a response and reports login success at
            // once, without waiting for the load to finish.
            loadFloatWindowData(context, null);
            if(callback!=null){
                callback.onResponse(0, StringUtils.getString(context, "bdp_game_login_success"), null);
            }
        }
    }


    /**
     * Maps the SDK settings onto OPlatform's. ONLINE mode stays ONLINE and any other mode,
     * including null, becomes SINGLE. The app ID becomes its decimal string, for example 12345
     * becomes "12345". PORTRAIT maps to portrait and every other orientation to landscape.
     * getOrientation must not return null, since a switch on a null enum throws
     * NullPointerException.
     */
    private static BDPlatformSettings toPlatformSettings(BDGameSDKSetting setting) {
        BDPlatformSettings settings = new BDPlatformSettings();
        BDGameSDKSetting.SDKMode mode = setting.getMode();
        if (mode == BDGameSDKSetting.SDKMode.ONLINE) {
            settings.setGameMode(BDPlatformSettings.GameMode.ONLINE);
        } else {
            settings.setGameMode(BDPlatformSettings.GameMode.SINGLE);
        }
        settings.setAppid(String.valueOf(setting.getAppID()));
        settings.setAppkey(setting.getAppKey());
        settings.setEnableAds(setting.isEnableAds());
        
        BDGameSDKSetting.Orientation orientation = setting.getOrientation();
        switch (orientation){
            case PORTRAIT:
                settings.setOrient(BDPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                settings.setOrient(BDPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }

        return settings;
    }

    public static void init(Activity activity, BDGameSDKSetting setting,
                            IResponse<Void> cpResponser) {
        // The activity serves as the context for SdkCore.init and for the init result strings.
        OPlatform.init(activity, toPlatformSettings(setting),
                BDInitCallback.newInstance(activity,
                        setting, cpResponser));
    }

}
