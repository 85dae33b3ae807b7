/*
 * Connects a host game to the game SDK: it builds SDK settings from strings, initializes, logs in
 * automatically, reports character data, pays, exits and recovers lost orders, and exposes login
 * identifiers. Results flow through handler objects that setBDUniSDKOnResponseListener builds
 * around one response listener and stores in static fields shared by all instances, so that call
 * must come before init, login, payment, exit or lost-order handling. A successful init registers
 * session-invalid, anti-addiction and change-account listeners, and an invalid session re-runs
 * guestLogin. Anti-addiction dialogs open on the Unity activity, found by reflection and cached
 * per instance.
 */
package com.baidu.game.unity;

import android.Manifest;
import android.app.Activity;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.unisdk.BDUniSDKOnResponseListener;
import com.baidu.game.unisdk.ChangeAccountResponseHandler;
import com.baidu.game.unisdk.GameResponseHandler;
import com.baidu.game.unisdk.LostOrderResponseHandler;
import com.baidu.game.unisdk.PayResponseHandler;
import com.baidu.game.unisdk.SessionInvalidResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * android集成代码
 */
public class UnityAndroidGameSDK {
    /**
     * Static handlers: a later setBDUniSDKOnResponseListener call on any instance replaces them
     * for every instance.
     */
    static private BDUniSDKOnResponseListener responseListener;
    static private GameResponseHandler gameHandler;
    private static PayResponseHandler payHandler;
    private static SessionInvalidResponseHandler sessionInvalidHandler;
    private static LostOrderResponseHandler lostOrderHandler;
    private static ChangeAccountResponseHandler changeAccountHandler;

    /**
     * hostActivity is given to each handler's constructor; unityActivity is filled lazily by
     * getCurrentActivity.
     */
    private Activity hostActivity;
    private Activity unityActivity;

    private static String[] PERMISSIONS = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};


    public UnityAndroidGameSDK(Activity hostActivity){
        this.hostActivity = hostActivity;
    }

    /**
     * Call setBDUniSDKOnResponseListener first, because the init callback uses gameHandler. A
     * value outside the listed strings leaves that setting untouched. The match is case-sensitive,
     * so "portrait" sets no orientation.
     */
    public void initBDGameSDK(Activity activity,long appId, String appKey , String orientation , String sdkMode,String domain){

        // A new settings object is built on each init, so unmatched strings leave the SDK
        // defaults, not values from an earlier call.
        BDGameSDKSetting myGameSDKSetting = new BDGameSDKSetting();
        myGameSDKSetting.setAppID(appId);
        myGameSDKSetting.setAppKey(appKey);
        //竖屏模式（PORTRAIT） 横屏模式（LANDSCAPE）
        if("PORTRAIT".equals(orientation)){
            myGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        }else if("LANDSCAPE".equals(orientation)){
            myGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        }

        //联网模式（ONLINE）  微端模式（WEAK_LINE）
        if("ONLINE".equals(sdkMode)){
            myGameSDKSetting.setMode(BDGameSDKSetting.SDKMode.ONLINE);
        }else if("WEAK_LINE".equals(sdkMode)){
            myGameSDKSetting.setMode(BDGameSDKSetting.SDKMode.WEAK_LINE);
        }

        //正式环境 BDGameSDKSetting.Domain.RELEASE
        //测试环境 BDGameSDKSetting.Domain.DEBUG
        if("RELEASE".equals(domain)){
            myGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        }else if("DEBUG".equals(domain)){
            myGameSDKSetting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        }

        // 初始化
        BDGameSDK.init(activity, myGameSDKSetting,new IResponse<Void>() {
            @Override
            public void onResponse(int code, String s, Void aVoid) {
                // Both branches report the result to gameHandler. Only code 0 also registers the
                // session and anti-addiction listeners, so a failed init registers neither.
                if (code != 0) {
                    gameHandler.onResult(code, s, aVoid);
                }else{
                    gameHandler.onResult(code, s, aVoid);
                    // Non-zero codes from the session-invalid callback are ignored, with no
                    // handler call and no new login.
                    BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
                        @Override
                        public void onResponse(int code, String s, Void aVoid) {
                            if (code == 0) {
                                // An invalid session starts a new automatic login. Its outcome
                                // reaches gameHandler through guestLogin.
                                sessionInvalidHandler.onResponse(code, s, aVoid);
                                guestLogin();
                            }
                        }
                    });
                    BDGameSDK.setAntiAddictionListener(new IResponse<Long>() {
                        @Override
                        public void onResponse(int resultCode, String resultDesc, Long extraData) {
                            // Code 0 forces a close dialog and code 1 a real-name dialog; any
                            // other code does nothing.
                            switch (resultCode) {
                                case 0: {
                                    // The dialog targets the activity from getCurrentActivity, not
                                    // the activity passed to init.
                                    BDGameSDK.forceCloseDialog(getCurrentActivity());
                                }
                                break;
                                case 1:{
                                    BDGameSDK.forceRealNameDialog(getCurrentActivity());
                                }
                                break;
                            }
                        }
                    });
                    // The handler object is passed now, so replacing handlers afterwards does not
                    // reach this registration, unlike gameHandler, which the callbacks above read
                    // when they fire.
                    BDGameSDK.setSuspendWindowChangeAccountListener(activity, changeAccountHandler);
                }
            }
        });
    }

    public void guestLogin(){
        BDGameSDK.loginAuto(new IResponse<Void>() {
            @Override
            public void onResponse(int code, String s, Void aVoid) {
                // Every code, whether 0, -20, -21 or any other, reaches gameHandler.onResponse
                // unchanged.
                switch (code) {
                    case 0:
                        gameHandler.onResponse(code, s, aVoid);
                        break;
                    case -20:
                        gameHandler.onResponse(code, s, aVoid);
                        break;
                    case -21:
                        gameHandler.onResponse(code, s, aVoid);
                        break;
                    default:
                        gameHandler.onResponse(code, s, aVoid);
                        break;
                }
            }
        });
    }
    /**
     * 注册回调监听
     */
    public void setBDUniSDKOnResponseListener(BDUniSDKOnResponseListener response){
        // Builds five new handlers, all sharing the one listener, each constructed with this
        // instance's hostActivity.
        responseListener = response;
        gameHandler = new GameResponseHandler(hostActivity);
        gameHandler.setResponseListener(responseListener);
        payHandler = new PayResponseHandler(hostActivity);
        payHandler.setResponseListener(responseListener);
        sessionInvalidHandler = new SessionInvalidResponseHandler(hostActivity);
        sessionInvalidHandler.setResponseListener(responseListener);
        lostOrderHandler = new LostOrderResponseHandler(hostActivity);
        lostOrderHandler.setResponseListener(responseListener);
        changeAccountHandler = new ChangeAccountResponseHandler(hostActivity);
        changeAccountHandler.setResponseListener(responseListener);
    }

    /**
     * 存储游戏角色信息
     */
    public void reportGameData(Activity act,String gameInfo,boolean isCreate){
        try {
            // getString throws when a key is missing or null, so a gameInfo lacking, say, game_vip
            // skips the whole update and only prints a stack trace.
            JSONObject json = new JSONObject(gameInfo);
            BDGameSDK.updateGameCharacter(act,
                    json.getString("game_role_name"),        //角色名称
                    json.getString("game_role_id"),        //游戏角色id
                    json.getString("game_region"),                      //游戏区域（即服务器名称）
                    json.getString("game_region_id"),                      //游戏区域id
                    json.getString("game_role_level"),                      //游戏角色等级
                    json.getString("game_vip"),                                     //游戏等级VIP
                    isCreate);//是否创建获取角色
        }catch (JSONException e){
            // Failures are only printed; the caller gets no result and no handler is told.
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     *
     * @return login_token
     */
    public String getLoginAccessToken(){
        return BDGameSDK.getLoginAccessToken();
    }

    /**
     *
     * @return login_uid
     */
    public String getLoginUid(){
        return BDGameSDK.getLoginUid();
    }

    /**
     *
     * @return account_id
     */
    public String getAccountId(){
        return BDGameSDK.getAccountID();
    }



    Activity getCurrentActivity(){
        // The lookup runs until it succeeds once; after that the cached activity is returned even
        // if the Unity activity changes.
        if (unityActivity == null) {
            try {
                Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = unityPlayerClass.getDeclaredField("currentActivity");
                // currentActivity is read as a static field, so the object argument to get is
                // ignored.
                this.unityActivity = (Activity) activityField.get(unityPlayerClass);
            } catch (Exception e1) {
                // On failure unityActivity stays null, so this call returns null and the next call
                // retries.
                e1.printStackTrace();
            }
        }
        return this.unityActivity;
    }


    public void setOAID(String oaid){
        BDGameSDK.setOAID(oaid);
    }

    /**
     * 退出游戏：询问后回调 onGameExitResponse
     */
    public void gameExit(Activity act){
        // gameHandler is read now, so the handler set most recently receives the exit result.
        BDGameSDK.gameExit(act, gameHandler);
    }

    /**
     * 支付，订单信息为 JSON（cooperatorOrderSerial, productName, productId, totalPriceCent, ratio,
     * extInfo），结果回调 onPayResponse
     */
    public void pay(Activity act, String orderInfo, String debugUrl){
        try {
            // Missing string keys become null and missing numbers become 0:
            // {"productName":"x","ratio":10} gives a null serial, productId and extInfo, price 0
            // and ratio 10.
            JSONObject json = new JSONObject(orderInfo);
            PayOrderInfo order = new PayOrderInfo();
            order.setCooperatorOrderSerial(json.optString("cooperatorOrderSerial", null));
            order.setProductName(json.optString("productName", null));
            order.setProductId(json.optString("productId", null));
            order.setTotalPriceCent(json.optLong("totalPriceCent"));
            order.setRatio(json.optInt("ratio"));
            order.setExtInfo(json.optString("extInfo", null));
            BDGameSDK.pay(act, order, debugUrl, payHandler);
        }catch (JSONException e){
            // Malformed orderInfo means no payment is started and payHandler is never called.
            e.printStackTrace();
        }
    }

    /**
     * 掉单处理，结果回调 onDealLostOrderResponse
     */
    public void dealLostOrder(Activity act){
        // Results go to the lostOrderHandler current at call time.
        BDGameSDK.dealLostOrder(act, lostOrderHandler);
    }
}
