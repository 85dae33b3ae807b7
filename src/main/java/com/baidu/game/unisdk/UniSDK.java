/*
 * Sets up a game's ad features and gates them by a remote configuration. initSDK copies manifest
 * meta-data into SdkConfig, starts ATSDK (when enabled), Tracking, TalkingDataGA and CrabSDK, and
 * has init fetch a JSON configuration on a background thread into the shared adConfigCache,
 * raising configLoaded once every section parses. All state is static and tied to the Activity
 * given to the most recent constructor, so a constructor must run before any method that reads
 * prefs, shows toasts or registers receivers. Source rotation, strategy counters, close times and
 * floating-video selection persist across launches in the SharedPreferences files
 * "interstitialSource", "rewardVideoSource", "adStrategy", "video" and "video_url". Activity
 * lifecycle callbacks hide the floating video window, unregister the download receiver and pause
 * or resume the reward video controller.
 */
package com.baidu.game.unisdk;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.VideoView;

import com.anythink.core.api.ATSDK;
import com.baidu.crabsdk.CrabSDK;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.utils.LogUtils;
import com.baidu.game.publish.base.utils.MetaDataUtils;
import com.baidu.game.publish.core.R;
import com.baidu.game.unisdk.rewardvideo.BDRewardVideoAd;
import com.baidu.game.unisdk.rewardvideo.RewardVideoConnts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.reyun.tracking.sdk.Tracking;
import com.tendcloud.tenddata.TalkingDataGA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告sdk业务接口
 */
public class UniSDK extends BDGameSDK {

    /**
     * Activity shared by every static method that reads SharedPreferences, shows a Toast or
     * registers the download receiver. Either constructor overwrites it for the whole class, and
     * destoryFloatView sets it to null, so a constructor must run again before those methods are
     * used.
     */
    private static Activity activity;

    /**
     * Position and size handed to FloatingViewManager.showView. Only the five-argument constructor
     * sets them, and destoryFloatView zeroes all four.
     */
    private static int floatX;
    private static int floatY;
    private static int floatWidth;
    private static int floatHeight;

    /**
     * One window manager serves every floating video; fWindow records whether it currently holds a
     * view.
     */
    private static com.baidu.game.unisdk.FloatingViewManager floatWindow = new com.baidu.game.unisdk.FloatingViewManager();
    /**
     * Wrapper that the last load call received. isAdReadyInterstitialAd and showInterstitialAd
     * query this same object, so a later load replaces what they see.
     */
    private static BDUniSDKInterstitial interstitialAd;
    private static BDUniSDKRewardedVideo rewardedVideoAd;

    /**
     * The background config thread writes it and UI-thread callers read it; AtomicBoolean makes
     * that write visible across threads. It is never reset to false.
     */
    private static AtomicBoolean configLoaded = new AtomicBoolean(false);  // 标志配置信息是否已经加载完成
    /**
     * Single cache instance: init fills it, RewardVideoConnts.config points to it, and both load
     * methods pass it to the ad wrappers.
     */
    private static uni.ad.config.bean.AdConfigCache adConfigCache = new uni.ad.config.bean.AdConfigCache();
    private static DownloadHelper videoFileHelper = new DownloadHelper();
    private static TimeUtils adStrategyHelper = new TimeUtils();
    /**
     * Last video list read from the cache by loadFloatView, serialized as JSON into the "video"
     * prefs file.
     */
    private static List<uni.ad.config.bean.VideoItem> adVideoSources;
    private static ChannelHelper channelHelper = new ChannelHelper();
    private static BDRewardVideoAd rewardVideoAdController = new BDRewardVideoAd();

    /**
     * Number of started activities, raised in onActivityStarted and lowered in onActivityStopped;
     * reaching zero means the app left the foreground.
     */
    private static int activityForegroundCount = 0;
    /**
     * Set when the last started activity stops, and cleared by the next start or resume.
     */
    private static Boolean pausedForVideo = false;
    public static boolean fWindow = false;
    private static boolean floatVideoReady = false;
    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered; each unregister path checks and clears this flag.
     */
    private static Boolean receiverRegistered = false;

    /**
     * Replaced wholesale from prefs JSON by playFloatVideo; downloadFloatVideo indexes into it.
     */
    private static List<uni.ad.config.bean.VideoItem> videoList = new ArrayList<uni.ad.config.bean.VideoItem>();
    private static List<uni.ad.config.bean.InterstitialSourceItem> interstitialSourceList = new ArrayList<uni.ad.config.bean.InterstitialSourceItem>();
    private static List<uni.ad.config.bean.RewardVideoSourceItem> rewardVideoSourceList = new ArrayList<uni.ad.config.bean.RewardVideoSourceItem>();

    /**
     * One receiver instance, registered each time downloadFloatVideo starts a download and
     * unregistered on success, on failure or by onDestory.
     */
    private static UniSDK.DownloadCompleteReceiver downloadReceiver = new UniSDK.DownloadCompleteReceiver();

    /**
     * Download URL of the video picked by playFloatVideo; the floating view opens it on touch only
     * if it matches Patterns.WEB_URL.
     */
    private static String floatVideoClickUrl = "";
    private static String videoFileName = "";
    private static String videoFilePath = "";
    /**
     * Filled only on calls to isPassAdStrategyLimit after the first, so on the very first call it
     * stays empty and the interval check is skipped.
     */
    private static String checkTime = "";
    private static String interstitialCloseTime = "";
    /**
     * Holds "true" (checks passed), "re_true" (strategy off) or "" and is cleared only by
     * isAdStrategyShow. isPassAdStrategyLimit never clears it, so an unconsumed value from an
     * earlier call is returned again even when the current checks fail.
     */
    private static String adStrategyResult = "";
    /**
     * Result shared by both rotation methods: a source name, or "3". When the network is down or
     * no list is saved, the methods return whatever value it already held.
     */
    public static String adSourceNameResult = "";

    /**
     * Assigning through this still writes the static field, so every new instance retargets all
     * static methods to this Activity.
     */
    public UniSDK(Activity activity) {
        this.activity = activity;
    }

    /**
     * Also sets the floating window geometry, which showFloatView reads; the one-argument
     * constructor leaves any earlier geometry in place.
     */
    public UniSDK(Activity activity, int floatingWindowX, int floatingWindowY, int floatingWindowWidth, int floatingWindowHeight) {
        this.activity = activity;
        this.floatX = floatingWindowX;
        this.floatY = floatingWindowY;
        this.floatWidth = floatingWindowWidth;
        this.floatHeight = floatingWindowHeight;
    }

    /**
     * Always returns true; the actual outcome arrives through callback. With an ads app id, a
     * background thread requests the config and reports code 0 with true once every section
     * parsed, or -1 with false when the request returns null or any JSONException occurs. With no
     * app id, the callback is never invoked and configLoaded keeps its prior value.
     */
    public static boolean init(final Application application, final IResponse<Boolean> callback) {
        // The enabled flag comes from initSDK, which sets it only when TOPON_APPID is a String, so
        // initSDK must run before this method.
        if (SdkConfig.getInstance().isTopOnEnabled()) {  //已配置topon，进行初始化
            //初始化topon
            ATSDK.init(application.getApplicationContext(), SdkConfig.getInstance().getTopOnAppId(), SdkConfig.getInstance().getTopOnAppKey());
            // Marks SdkConfig initialized right after ATSDK.init returns; without the ad id the
            // flag keeps its default.
            SdkConfig.getInstance().setInitialized(true);
        }
        //初始化Tracking.io
        Tracking.initWithKeyAndChannelId(application, SdkConfig.getInstance().getTrackingIoAppKey(), SdkConfig.getInstance().getTrackingIoChannelId());
        TalkingDataGA.init(application.getApplicationContext(), SdkConfig.getInstance().getTalkingDataAppId(), SdkConfig.getInstance().getTalkingDataChannelId());
        //初始化crabsdk
        CrabSDK.init(application, SdkConfig.getInstance().getCrabAppKey());
        // Copied into a final local so the Runnable below can use it.
        final String appId = SdkConfig.getInstance().getAdsAppId();
        // No request without an app id, so configLoaded stays as it was and every strategy method
        // falls back to its not-loaded answer.
        if (TextUtils.isEmpty(appId)) {
            LogUtils.logWithTag("UniSDK", "GP平台参数未配置，将使用默认参数初始化");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The config request runs on a new thread because it is network I/O. The
                    // callback is therefore invoked on that background thread, not on the main
                    // thread, so callers must switch threads before touching views.
                    // The system property "uni.ad.config.url" points the config request at another server.
                    final JSONObject config = uni.ad.config.net.HttpHelper.requestJson(System.getProperty("uni.ad.config.url", "https://sdk-config.example/uniconfig/sdk/getMaterials") + "?appId=" + appId, application);
                    // A null response skips parsing, and the callback then reports configLoaded as
                    // it already stood.
                    if (null != config) {
                        try {
                            // getJSONObject and getJSONArray throw JSONException for a missing key
                            // or wrong type, so every one of the six arrays and every listed field
                            // must be present, or nothing below reaches the cache.
                            JSONObject data = config.getJSONObject("data");

                            // This local shadows the static videoList; each entry needs string
                            // fields id, url and androidDownloadUrl.
                            JSONArray videoList = data.getJSONArray("videoList");
                            int videoListCount = videoList.length();
                            List<uni.ad.config.bean.VideoItem> adVideoSourceList = new ArrayList<uni.ad.config.bean.VideoItem>();
                            for (int i = 0; i < videoListCount; i++) {
                                JSONObject videoJo = videoList.getJSONObject(i);
                                uni.ad.config.bean.VideoItem videoItem = new uni.ad.config.bean.VideoItem();
                                videoItem.setId(videoJo.getString("id"));
                                videoItem.setUrl(videoJo.getString("url"));
                                videoItem.setAndroidDownloadUrl(videoJo.getString("androidDownloadUrl"));
                                adVideoSourceList.add(videoItem);
                            }

                            // Every entry is stored, but the strategy methods read only index 0 of
                            // this list.
                            JSONArray strategyList = data.getJSONArray("strategyList");
                            int strategyListCount = strategyList.length();
                            List<uni.ad.config.bean.StrategyItem> adStrategyList = new ArrayList<uni.ad.config.bean.StrategyItem>();
                            for (int i = 0; i < strategyListCount; i++) {
                                JSONObject strategyJo = strategyList.getJSONObject(i);
                                uni.ad.config.bean.StrategyItem strategyItem = new uni.ad.config.bean.StrategyItem();
                                strategyItem.setStatus(strategyJo.getString("status"));
                                strategyItem.setNewUserProtectTimeSeconds(strategyJo.getString("newUserProtectTimeSeconds"));
                                strategyItem.setTriggerIntervalSeconds(strategyJo.getString("triggerIntervalSeconds"));
                                strategyItem.setTriggerMaxCountByDay(strategyJo.getString("triggerMaxCountByDay"));
                                strategyItem.setTriggerMaxCountByHour(strategyJo.getString("triggerMaxCountByHour"));
                                adStrategyList.add(strategyItem);
                            }

                            // configState "1" marks a source as enabled, and dispalyCount is kept
                            // as a string here; the rotation methods later run Integer.parseInt on
                            // it, which throws NumberFormatException for non-numeric text.
                            JSONArray interstitialSourceList = data.getJSONArray("interstitialSource");
                            int interstitialSourceListCount = interstitialSourceList.length();
                            List<uni.ad.config.bean.InterstitialSourceItem> adInterstitialSourceList = new ArrayList<uni.ad.config.bean.InterstitialSourceItem>();
                            for (int j = 0; j < interstitialSourceListCount; j++) {
                                JSONObject interstitialSourcejo = interstitialSourceList.getJSONObject(j);
                                uni.ad.config.bean.InterstitialSourceItem interstitialSourceItem = new uni.ad.config.bean.InterstitialSourceItem();
                                interstitialSourceItem.setAdSourceName(interstitialSourcejo.getString("adSourceName"));
                                interstitialSourceItem.setConfigState(interstitialSourcejo.getString("configState"));
                                interstitialSourceItem.setDispalyCount(interstitialSourcejo.getString("dispalyCount"));
                                adInterstitialSourceList.add(interstitialSourceItem);
                            }

                            // Same shape as the interstitial sources, read later by
                            // rewardVideoSourceLimit.
                            JSONArray rewardVideoSourceList = data.getJSONArray("rewardedVideoSource");
                            int rewardVideoSourceListCount = rewardVideoSourceList.length();
                            List<uni.ad.config.bean.RewardVideoSourceItem> adRewardVideoSourceList = new ArrayList<uni.ad.config.bean.RewardVideoSourceItem>();
                            for (int j = 0; j < rewardVideoSourceListCount; j++) {
                                JSONObject rewardVideoSourceJo = rewardVideoSourceList.getJSONObject(j);
                                uni.ad.config.bean.RewardVideoSourceItem rewardVideoSourceItem = new uni.ad.config.bean.RewardVideoSourceItem();
                                rewardVideoSourceItem.setAdSourceName(rewardVideoSourceJo.getString("adSourceName"));
                                rewardVideoSourceItem.setConfigState(rewardVideoSourceJo.getString("configState"));
                                rewardVideoSourceItem.setDispalyCount(rewardVideoSourceJo.getString("dispalyCount"));
                                adRewardVideoSourceList.add(rewardVideoSourceItem);
                            }

                            // materialType is read with getInt, so a non-numeric value fails the
                            // whole parse.
                            JSONArray interstitialConfigList = data.getJSONArray("interstitialConfig");
                            int interstitialConfigListCount = interstitialConfigList.length();
                            List<uni.ad.config.bean.InterstitialConfigItem> adInterstitialConfigList = new ArrayList<uni.ad.config.bean.InterstitialConfigItem>();
                            for (int k = 0; k < interstitialConfigListCount; k++) {
                                JSONObject interstitialJo = interstitialConfigList.getJSONObject(k);
                                uni.ad.config.bean.InterstitialConfigItem interstitialConfigItem = new uni.ad.config.bean.InterstitialConfigItem();
                                interstitialConfigItem.setDownloadUrl(interstitialJo.getString("downloadUrl"));
                                interstitialConfigItem.setMaterialUrl(interstitialJo.getString("materialUrl"));
                                interstitialConfigItem.setMaterialType(interstitialJo.getInt("materialType"));
                                adInterstitialConfigList.add(interstitialConfigItem);
                            }

                            JSONArray rewardVideoConfigList = data.getJSONArray("rewardedVideoConfig");
                            int rewardVideoConfigListCount = rewardVideoConfigList.length();
                            List<uni.ad.config.bean.RewardVideoConfigItem> adRewardVideoConfigList = new ArrayList<uni.ad.config.bean.RewardVideoConfigItem>();
                            for (int k = 0; k < rewardVideoConfigListCount; k++) {
                                JSONObject rewardVideoJo = rewardVideoConfigList.getJSONObject(k);
                                uni.ad.config.bean.RewardVideoConfigItem rewardVideoConfigItem = new uni.ad.config.bean.RewardVideoConfigItem();
                                rewardVideoConfigItem.setDownloadUrl(rewardVideoJo.getString("downloadUrl"));
                                rewardVideoConfigItem.setMaterialUrl(rewardVideoJo.getString("materialUrl"));
                                rewardVideoConfigItem.setMaterialType(rewardVideoJo.getInt("materialType"));
                                adRewardVideoConfigList.add(rewardVideoConfigItem);
                            }

                            // The cache changes only after all six arrays parse, so a failed parse
                            // leaves the previous contents untouched rather than half updated.
                            adConfigCache.setVideoList(adVideoSourceList);
                            adConfigCache.setStrategyList(adStrategyList);
                            adConfigCache.setInterstitialSourceList(adInterstitialSourceList);
                            adConfigCache.setRewardVideoSourceList(adRewardVideoSourceList);
                            adConfigCache.setInterstitialConfigList(adInterstitialConfigList);
                            adConfigCache.setRewardVideoConfigList(adRewardVideoConfigList);

                            // The reward video module shares this same object, not a copy.
                            com.baidu.game.unisdk.rewardvideo.RewardVideoConnts.config = adConfigCache;

                            // Set after every cache write, so a reader that sees true through this
                            // AtomicBoolean also sees the filled lists.
                            configLoaded.set(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Because code and data both come from configLoaded, a second init after an
                    // earlier success reports 0 and true even if this request failed.
                    if (null != callback) {
                        callback.onResponse(configLoaded.get() ? 0 : -1, configLoaded.get());
                    }
                }
            }).start();
        }
        return true;
    }

    /**
     * Reads eight manifest meta-data keys into SdkConfig, then calls init and registers lifecycle
     * callbacks; it must run before init so SdkConfig holds the ids that init reads. Each value is
     * copied only when it is a String instance; any other type leaves that setting unchanged.
     */
    public static void initSDK(Application application) {
        HashMap<String, Object> adConfigMap = MetaDataUtils.getMetaData(application, "ADS_APPID", "TOPON_APPID", "TOPON_APPKEY", "TRACKINGIO_APPKEY", "TRACKINGIO_CHANNELID",
                                                "TALKINGDATA_APPID", "TALKINGDATA_CHANNELID", "CRAB_APPKEY");
        if (adConfigMap.get("ADS_APPID") instanceof String) {
            String adsAppId = (String) adConfigMap.get("ADS_APPID");
            SdkConfig.getInstance().setAdsAppId(adsAppId);
        }
        // TOPON_APPID alone decides whether the ATSDK calls run; TOPON_APPKEY is stored either
        // way.
        if (adConfigMap.get("TOPON_APPID") instanceof String) {
            SdkConfig.getInstance().setTopOnEnabled(true);
            String toponId = (String) adConfigMap.get("TOPON_APPID");
            SdkConfig.getInstance().setTopOnAppId(toponId);
        } else {
            LogUtils.log("topOn未配置，后续屏蔽topOn所有方法");
            SdkConfig.getInstance().setTopOnEnabled(false);
        }
        if (adConfigMap.get("TOPON_APPKEY") instanceof String) {
            String toponKey = (String) adConfigMap.get("TOPON_APPKEY");
            SdkConfig.getInstance().setTopOnAppKey(toponKey);
        }
        if (adConfigMap.get("TRACKINGIO_APPKEY") instanceof String) {
            String tioAppKey = (String) adConfigMap.get("TRACKINGIO_APPKEY");
            SdkConfig.getInstance().setTrackingIoAppKey(tioAppKey);
        }
        if (adConfigMap.get("TRACKINGIO_CHANNELID") instanceof String) {
            String tioChannelId = (String) adConfigMap.get("TRACKINGIO_CHANNELID");
            SdkConfig.getInstance().setTrackingIoChannelId(tioChannelId);
        }
        if (adConfigMap.get("TALKINGDATA_APPID") instanceof String) {
            String tdAppId = (String) adConfigMap.get("TALKINGDATA_APPID");
            SdkConfig.getInstance().setTalkingDataAppId(tdAppId);
        }
        if (adConfigMap.get("TALKINGDATA_CHANNELID") instanceof String) {
            String tdChannelId = (String) adConfigMap.get("TALKINGDATA_CHANNELID");
            SdkConfig.getInstance().setTalkingDataChannelId(tdChannelId);
        }
        if (adConfigMap.get("CRAB_APPKEY") instanceof String) {
            String crabKey = (String) adConfigMap.get("CRAB_APPKEY");
            SdkConfig.getInstance().setCrabAppKey(crabKey);
        }
        // From Android P on, processes of one app may not share a WebView data directory, so any
        // process other than the main one gets its own suffix, named after the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!application.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // The callback only logs the result; other code learns of a loaded config by checking
        // configLoaded.
        init(application, new IResponse<Boolean>() {
            @Override
            public void onResponse(int code, Boolean data) {
                LogUtils.logWithTag("UniSDK", "初始化结果：" + data);
            }
        });

        // Lifecycle hooks tie the floating window, the download receiver and the reward video
        // controller to Activity visibility.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A start after a full stop clears pausedForVideo and resumes the reward video.
                activityForegroundCount++;
                if (pausedForVideo) {
                    pausedForVideo = false;
                    rewardVideoAdController.videoOnResume();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // videoOnResume runs on every resume, so after a return from the background it is
                // called once in onActivityStarted and again here.
                rewardVideoAdController.videoOnResume();
                if (pausedForVideo) {
                    pausedForVideo = false;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Any pause hides the floating view and unregisters the download receiver through
                // onDestory; a download finishing after that is not seen by the receiver, and the
                // file is found only when downloadFloatVideo checks for it again.
                hideFloatView();
                onDestory();
                rewardVideoAdController.videoOnPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Only the last stop (count back to zero) sets pausedForVideo and stops the reward
                // video; stops of other activities just decrement the count.
                activityForegroundCount--;
                if (activityForegroundCount == 0) {
                    pausedForVideo = true;
                    hideFloatView();
                    rewardVideoAdController.videoOnStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Chooses the interstitial source from the list saved by saveInterstitialSourceList. The prefs
     * keep insource_index (current source) and dispalyCount (shows on it, raised by
     * onInterstitialDispalyCountAdd). The current source is kept while enabled and its count is
     * below its limit; otherwise the index advances, the count resets, and the end wraps to 0.
     * Example: [A enabled limit 2, B disabled, C enabled limit 1], index 0, count 2: A is used up,
     * index 1 holds disabled B, index 2 gives "C".
     */
    public static String interstitialSourceLimit() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            SharedPreferences sharedPreferencesforInsource = activity.getSharedPreferences("interstitialSource", activity.MODE_PRIVATE);
            String interstitialSourceItem = sharedPreferencesforInsource.getString("insourcelist", "");
            Boolean isFirstInsource = sharedPreferencesforInsource.getBoolean("isfirst_insource", true);
            Editor editor = sharedPreferencesforInsource.edit();
            // Nothing saved yet (no load has run with a loaded config) means no rotation, and the
            // previous adSourceNameResult is returned.
            if (interstitialSourceItem != "") {
                // An empty list skips all rotation below, again returning the previous result.
                interstitialSourceList = new Gson().fromJson(interstitialSourceItem, new TypeToken<List<uni.ad.config.bean.InterstitialSourceItem>>() {
                }.getType());
                if (interstitialSourceList.size() != 0) {
                    // The first run seeds index, count and name, then clears the flag so later
                    // runs keep their progress.
                    if (isFirstInsource) {
                        editor.putInt("insource_index", 0);
                        editor.putInt("dispalyCount", 0);
                        editor.putString("adSourceName", "");
                        editor.putBoolean("isfirst_insource", false).commit();
                    }
                    int index = sharedPreferencesforInsource.getInt("insource_index", 0);
                    // Wraps a stored index that the current list no longer covers, e.g. index 3
                    // after the list shrank to 2 entries.
                    if (index >= interstitialSourceList.size()) {
                        editor.putInt("insource_index", 0).commit();
                        index = 0;
                    }
                    int shcount = sharedPreferencesforInsource.getInt("dispalyCount", 0);
                    if (interstitialSourceList.get(index).getConfigState().equals("1")) {
                        // Strictly less than: with a limit of 2, counts 0 and 1 keep this source,
                        // and count 2 moves on.
                        if (shcount < Integer.parseInt(interstitialSourceList.get(index).getDispalyCount())) {
                            adSourceNameResult = interstitialSourceList.get(index).getAdSourceName();
                        } else {
                            editor.putInt("insource_index", index + 1);
                            editor.putInt("dispalyCount", 0);
                            editor.commit();
                            // commit writes synchronously, so this read returns index + 1 before
                            // the wrap check.
                            int index2 = sharedPreferencesforInsource.getInt("insource_index", 0);
                            if (index2 >= interstitialSourceList.size()) {
                                editor.putInt("insource_index", 0).commit();
                                index2 = 0;
                            }
                            // The source after the exhausted one is used if enabled; if not, the
                            // method tries just one more position.
                            if (interstitialSourceList.get(index2).getConfigState().equals("1")) {
                                adSourceNameResult = interstitialSourceList.get(index2).getAdSourceName();
                            } else {
                                editor.putInt("insource_index", index2 + 1);
                                editor.putInt("dispalyCount", 0);
                                editor.commit();
                                int index3 = sharedPreferencesforInsource.getInt("insource_index", 0);
                                if (index3 >= interstitialSourceList.size()) {
                                    editor.putInt("insource_index", 0).commit();
                                    index3 = 0;
                                }
                                if (interstitialSourceList.get(index3).getConfigState().equals("1")) {
                                    adSourceNameResult = interstitialSourceList.get(index3).getAdSourceName();
                                } else {
                                    adSourceNameResult = "3";  // 3 means no enabled ad source was found
                                }
                            }
                        }
                    } else {
                        // A disabled current source leads to only one further position being tried
                        // before the result becomes "3".
                        editor.putInt("insource_index", index + 1);
                        editor.putInt("dispalyCount", 0);
                        editor.commit();
                        int index2 = sharedPreferencesforInsource.getInt("insource_index", 0);
                        if (index2 >= interstitialSourceList.size()) {
                            editor.putInt("insource_index", 0).commit();
                            index2 = 0;
                        }
                        if (interstitialSourceList.get(index2).getConfigState().equals("1")) {
                            adSourceNameResult = interstitialSourceList.get(index2).getAdSourceName();
                        } else {
                            adSourceNameResult = "3";  // 3 means no enabled ad source was found
                        }
                    }
                }
            }
        } else {
            // Offline: a Toast, and the previous result is returned unchanged.
            Toast.makeText(activity, "网络未连接，请连接网络", Toast.LENGTH_SHORT).show();
        }
        return adSourceNameResult;
    }

    /**
     * Same rotation as interstitialSourceLimit, kept in the "rewardVideoSource" prefs file under
     * rewardsource_index and its own dispalyCount, with the list saved as revideosourcelist by
     * saveRewardVideoSourceList.
     */
    public static String rewardVideoSourceLimit() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            SharedPreferences sharedPreferencesforRewardsource = activity.getSharedPreferences("rewardVideoSource", activity.MODE_PRIVATE);
            String rewardVideoSourceItem = sharedPreferencesforRewardsource.getString("revideosourcelist", "");
            Boolean isFirstRewardsource = sharedPreferencesforRewardsource.getBoolean("isfirst_rewardsource", true);
            Editor editor = sharedPreferencesforRewardsource.edit();
            if (rewardVideoSourceItem != "") {
                rewardVideoSourceList = new Gson().fromJson(rewardVideoSourceItem, new TypeToken<List<uni.ad.config.bean.RewardVideoSourceItem>>() {
                }.getType());
                if (rewardVideoSourceList.size() != 0) {
                    // Seeds the reward rotation once; the flag lives in this file, separate from
                    // the interstitial flag.
                    if (isFirstRewardsource) {
                        editor.putInt("rewardsource_index", 0);
                        editor.putInt("dispalyCount", 0);
                        editor.putString("adSourceName", "");
                        editor.putBoolean("isfirst_rewardsource", false).commit();
                    }
                    int index = sharedPreferencesforRewardsource.getInt("rewardsource_index", 0);
                    // Wraps an index left past the end after the saved list shrank.
                    if (index >= rewardVideoSourceList.size()) {
                        editor.putInt("rewardsource_index", 0).commit();
                        index = 0;
                    }
                    int shcount = sharedPreferencesforRewardsource.getInt("dispalyCount", 0);
                    if (rewardVideoSourceList.get(index).getConfigState().equals("1")) {
                        // Counts below the limit keep the current source;
                        // onRewardVideoDispalyCountAdd raises the count.
                        if (shcount < Integer.parseInt(rewardVideoSourceList.get(index).getDispalyCount())) {
                            adSourceNameResult = rewardVideoSourceList.get(index).getAdSourceName();
                        } else {
                            editor.putInt("rewardsource_index", index + 1);
                            editor.putInt("dispalyCount", 0);
                            editor.commit();
                            int index2 = sharedPreferencesforRewardsource.getInt("rewardsource_index", 0);
                            if (index2 >= rewardVideoSourceList.size()) {
                                editor.putInt("rewardsource_index", 0).commit();
                                index2 = 0;
                            }
                            if (rewardVideoSourceList.get(index2).getConfigState().equals("1")) {
                                adSourceNameResult = rewardVideoSourceList.get(index2).getAdSourceName();
                            } else {
                                editor.putInt("rewardsource_index", index2 + 1);
                                editor.putInt("dispalyCount", 0);
                                editor.commit();
                                int index3 = sharedPreferencesforRewardsource.getInt("rewardsource_index", 0);
                                if (index3 >= rewardVideoSourceList.size()) {
                                    editor.putInt("rewardsource_index", 0).commit();
                                    index3 = 0;
                                }
                                if (rewardVideoSourceList.get(index3).getConfigState().equals("1")) {
                                    adSourceNameResult = rewardVideoSourceList.get(index3).getAdSourceName();
                                } else {
                                    adSourceNameResult = "3";  // 3 means no enabled ad source was found
                                }
                            }
                        }
                    } else {
                        // Disabled current source: advance once, reset the count, and fall back to
                        // "3" if the next source is disabled as well.
                        editor.putInt("rewardsource_index", index + 1);
                        editor.putInt("dispalyCount", 0);
                        editor.commit();
                        int index2 = sharedPreferencesforRewardsource.getInt("rewardsource_index", 0);
                        if (index2 >= rewardVideoSourceList.size()) {
                            editor.putInt("rewardsource_index", 0).commit();
                            index2 = 0;
                        }
                        if (rewardVideoSourceList.get(index2).getConfigState().equals("1")) {
                            adSourceNameResult = rewardVideoSourceList.get(index2).getAdSourceName();
                        } else {
                            adSourceNameResult = "3";  // 3 means no enabled ad source was found
                        }
                    }
                }
            }
        } else {
            Toast.makeText(activity, "网络未连接，请连接网络", Toast.LENGTH_SHORT).show();
        }
        return adSourceNameResult;
    }

    /**
     * Runs the strategy gate and leaves its verdict in adStrategyResult for isAdStrategyShow.
     * Strategy off or config not loaded gives "re_true". With the strategy on, newUserProtect
     * returning false only logs and leaves the result as it was. Otherwise an interval check
     * against the last close time (when both times exist) comes first, then the hourly and daily
     * counters; "true" is set only when they all pass.
     */
    public static String isPassAdStrategyLimit() {
        if (adStrategyOpen()) {
            if (!newUserProtect()) {
                LogUtils.logWithTag("UniSDK", "新手保护");
            } else {
                // The same "yyyy-MM-dd HH:mm:ss" format is written by onInterstitialAdClose and
                // the count limit methods, and TimeUtils compares these strings.
                SimpleDateFormat simpleDateFormatforIad = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SharedPreferences sharedPreferencesIad = activity.getSharedPreferences("adStrategy", Context.MODE_PRIVATE);
                boolean isFirstInterstitialAd = sharedPreferencesIad.getBoolean("isFirstInterstitialAd", true);
                Editor editorforIad = sharedPreferencesIad.edit();
                // On the very first call, the counters are seeded and checkTime stays empty,
                // so the interval check below is skipped for that call.
                if (isFirstInterstitialAd) {
                    editorforIad.putInt("triggerMaxCountByHourCount", 0);
                    editorforIad.putInt("triggerMaxCountByDayCount", 0);
                    editorforIad.putBoolean("isFirstInterstitialAd", false);
                    editorforIad.commit();
                } else {
                    checkTime = simpleDateFormatforIad.format(new Date(System.currentTimeMillis()));
                }
                // Written by onInterstitialAdClose or by triggerInterval; empty until the first
                // close.
                String closeTimeInterstitialAd = sharedPreferencesIad.getString("closeTimeInterstitialAd", "");
                if (closeTimeInterstitialAd != "" && checkTime != "") {
                    // Inside the interval the result is left unchanged and only a log line is
                    // written.
                    if (triggerInterval(checkTime, closeTimeInterstitialAd)) {
                        LogUtils.logWithTag("UniSDK", "处于间隔时间");
                    } else {
                        if (checkTriggerCounters()) {
                            adStrategyResult = "true";
                        }
                    }
                } else {
                    // Without a close time or current time the interval check is skipped and only
                    // the counters decide.
                    if (checkTriggerCounters()) {
                        adStrategyResult = "true";
                    }
                }
            }
        } else {
            adStrategyResult = "re_true";
        }
        return adStrategyResult;
    }

    /**
     * Asks the wrapper the last load prepared; a new one is built only before any load.
     */
    public static boolean isAdReadyInterstitialAd(final Activity activity, final String placementId) {
        // A wrapper built here has not been loaded by this class; placementId is ignored whenever
        // a wrapper already exists.
        if (interstitialAd == null) {
            interstitialAd = new BDUniSDKInterstitial(activity, placementId);
        }
        if (interstitialAd.isReadyToShow()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAdReadyRewardVideoAd(final Activity activity, final String placementId) {
        // Same lazy creation as the interstitial check, against the reward video wrapper.
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new BDUniSDKRewardedVideo(activity, placementId);
        }
        if (rewardedVideoAd.isReadyToShow()) {
            return true;
        } else {
            return false;
        }
    }

    // 读取并重置广告策略结果，通过策略时累加触发次数
    public static Boolean isAdStrategyShow() {
        // "re_true" (strategy off) is consumed without counting, so disabled strategies never
        // raise the counters.
        if ("re_true".equals(adStrategyResult)) {
            adStrategyResult = "";
            return true;
        } else if ("true".equals(adStrategyResult)) {
            // Example: hour and day counts 2 and 5 become 3 and 6, and the result is cleared so
            // the next show needs a new pass.
            SharedPreferences sharedPreferencesforIad = activity.getSharedPreferences("adStrategy", activity.MODE_PRIVATE);
            Editor editor = sharedPreferencesforIad.edit();
            int chCount = sharedPreferencesforIad.getInt("triggerMaxCountByHourCount", 0);
            int cdCount = sharedPreferencesforIad.getInt("triggerMaxCountByDayCount", 0);
            editor.putInt("triggerMaxCountByHourCount", chCount + 1);
            editor.putInt("triggerMaxCountByDayCount", cdCount + 1);
            editor.commit();
            adStrategyResult = "";
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds one to the per-source show count that interstitialSourceLimit compares with the current
     * source's dispalyCount; the rotation advances only after enough of these calls.
     */
    public static void onInterstitialDispalyCountAdd() {
        SharedPreferences sharedPreferencesforInterstitialAd = activity.getSharedPreferences("interstitialSource", activity.MODE_PRIVATE);
        int count_insource = sharedPreferencesforInterstitialAd.getInt("dispalyCount", 0);
        sharedPreferencesforInterstitialAd.edit().putInt("dispalyCount", count_insource + 1).commit();
    }

    /**
     * Reward video counterpart, counting in the separate "rewardVideoSource" file.
     */
    public static void onRewardVideoDispalyCountAdd() {
        SharedPreferences sharedPreferencesforRotardVideoAd = activity.getSharedPreferences("rewardVideoSource", activity.MODE_PRIVATE);
        int count_rewardsource = sharedPreferencesforRotardVideoAd.getInt("dispalyCount", 0);
        sharedPreferencesforRotardVideoAd.edit().putInt("dispalyCount", count_rewardsource + 1).commit();
    }

    /**
     * Stamps the close time that isPassAdStrategyLimit passes to triggerInterval; skipping this
     * call leaves the interval measured from the previous close.
     */
    public static void onInterstitialAdClose() {
        SimpleDateFormat simpleDateFormatforIad = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        interstitialCloseTime = simpleDateFormatforIad.format(new Date(System.currentTimeMillis()));
        SharedPreferences sharedPreferencesIad = activity.getSharedPreferences("adStrategy", Context.MODE_PRIVATE);
        Editor editorforIad = sharedPreferencesIad.edit();
        editorforIad.putString("closeTimeInterstitialAd", interstitialCloseTime).commit();
    }

    public static void loadInterstitialAd(final Activity activity, final String placementId) {
        // Builds a fresh wrapper, so any ad held by an earlier wrapper is dropped from the static
        // field.
        loadInterstitialAd(activity, new BDUniSDKInterstitial(activity, placementId));
    }

    /**
     * Loads the given wrapper (its listener already set); isReady and show then use the same one.
     */
    public static void loadInterstitialAd(final Activity activity, final BDUniSDKInterstitial ad) {
        // Saves the source list before loading, so the next interstitialSourceLimit works from the
        // current config; nothing is saved while the config is still loading.
        saveInterstitialSourceList(activity);
        interstitialAd = ad;
        interstitialAd.load(adConfigCache);
    }

    public static void loadRewardVideoAd(final Activity activity, final String placementId) {
        loadRewardVideoAd(activity, new BDUniSDKRewardedVideo(activity, placementId));
    }

    /**
     * Same order for reward video: save the source list, replace the static wrapper, then load
     * with the shared cache.
     */
    public static void loadRewardVideoAd(final Activity activity, final BDUniSDKRewardedVideo ad) {
        saveRewardVideoSourceList(activity);
        rewardedVideoAd = ad;
        rewardedVideoAd.load(adConfigCache);
    }

    /**
     * Saves the video list from the cache and picks the next floating video. On the first use it
     * requires a loaded config, otherwise it only shows a Toast. Later uses fall back to the list
     * saved earlier when the config has not loaded, and refresh it when it has.
     */
    public static void loadFloatView() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("video", activity.MODE_PRIVATE);
            boolean savedBefore = sharedPreferences.getBoolean("isfer", false);
            Editor editorforVideoList = sharedPreferences.edit();
            adVideoSources = adConfigCache.getVideoList();
            // Serialized on every call but written only when the config has loaded.
            String videoList = new Gson().toJson(adVideoSources);
            if (!savedBefore) {
                if (configLoaded.get()) {
                    editorforVideoList.putBoolean("isfer", true);
                    editorforVideoList.putString("videolist", videoList);
                    editorforVideoList.commit();
                    playFloatVideo();
                } else {
                    Toast.makeText(activity, "初始化失败，请重试", Toast.LENGTH_LONG).show();
                }
            } else {
                if (configLoaded.get()) {
                    editorforVideoList.putString("videolist", videoList);
                    editorforVideoList.commit();
                    playFloatVideo();
                } else {
                    playFloatVideo();
                }
            }
        } else {
            Toast.makeText(activity, "网络未连接，请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the next video from the saved list, records its index in "video_url" and prepares its
     * file. Index advances by one and wraps: with 3 videos a stored 0 picks 1, 1 picks 2, and 2
     * picks 0 because 2 + 1 is not below 3.
     */
    private static void playFloatVideo() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            SharedPreferences sharedPreferencesforVideo = activity.getSharedPreferences("video", activity.MODE_PRIVATE);
            String videoItems = sharedPreferencesforVideo.getString("videolist", "");
            SharedPreferences sharedPreferencesforClickUrl = activity.getSharedPreferences("video_url", activity.MODE_PRIVATE);
            Boolean isFirst = sharedPreferencesforClickUrl.getBoolean("isfirst", true);
            Editor editorforUrl = sharedPreferencesforClickUrl.edit();
            if (videoItems != "") {
                videoList = new Gson().fromJson(videoItems, new TypeToken<List<uni.ad.config.bean.VideoItem>>() {
                }.getType());
                if (videoList.size() != 0) {
                    // The first ever call starts at video 0 without advancing.
                    if (isFirst) {
                        editorforUrl.putInt("index", 0);
                        editorforUrl.putBoolean("isfirst", false).commit();
                        downloadFloatVideo(0);
                        floatVideoClickUrl = videoList.get(0).getAndroidDownloadUrl();
                    } else {
                        if (sharedPreferencesforClickUrl.getInt("index", 0) + 1 < videoList.size()) {
                            // The body runs once: it writes i + 1, reads the same value back, and
                            // breaks.
                            for (int i = sharedPreferencesforClickUrl.getInt("index", 0); i < videoList.size(); i++) {
                                editorforUrl.putInt("index", i + 1).commit();
                                downloadFloatVideo(i + 1);
                                floatVideoClickUrl = videoList.get(i + 1).getAndroidDownloadUrl();
                                int nowIndex = activity.getSharedPreferences("video_url", activity.MODE_PRIVATE).getInt("index", 0);
                                if (i + 1 == nowIndex) {
                                    break;
                                }
                            }
                        } else {
                            // Past the last video: restart at 0.
                            editorforUrl.putInt("index", 0);
                            editorforUrl.putBoolean("isfirst", false).commit();
                            downloadFloatVideo(0);
                            floatVideoClickUrl = videoList.get(0).getAndroidDownloadUrl();
                        }
                    }
                } else {
                    Toast.makeText(activity, "没有视频信息，请填充物料", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(activity, "网络未连接，请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the prepared video muted and looping in the floating window at the constructor's
     * geometry. It needs floatVideoReady, which downloadFloatVideo or the download receiver set;
     * without it only a Toast appears. Any view already shown is removed first, so each call
     * attaches a new one.
     */
    public static void showFloatView() {
        if (fWindow) {
            hideFloatView();
        }
        if (floatVideoReady) {
            View floatingView = View.inflate(activity, R.layout.activity_floatingwindow, null);
            VideoView videoView = (VideoView) floatingView.findViewById(R.id.video_view);
            // floatVideoReady is cleared only when the file exists, so a missing file leaves it
            // true for the next call.
            if (videoFileHelper.fileExists(videoFilePath)) {
                videoView.setVideoPath(videoFilePath);
                floatVideoReady = false;
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //静音播放
                    mp.setVolume(0f, 0f);
                }
            });
            // hideFloatView above has just cleared fWindow, so this branch runs whenever the
            // method gets this far.
            if (!fWindow) {
                floatWindow.showView(activity, floatingView, floatX, floatY, floatWidth, floatHeight);
                fWindow = true;
            }
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarting on completion makes the clip loop until the view is hidden.
                    videoView.requestFocus();
                    videoView.start();
                }
            });
            videoView.start();
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Only MEDIA_ERROR_UNKNOWN closes the window; returning true for every error
                    // stops VideoView's own error dialog.
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        videoView.stopPlayback();
                        hideFloatView();
                        Toast.makeText(activity, "无法播放推广视频", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Checked on every touch event, not only a tap; the window closes after the
                    // intent starts, and returning false lets the event continue to other
                    // handlers.
                    if (Patterns.WEB_URL.matcher(floatVideoClickUrl).matches()) {
                        Intent skipToWebIntent = new Intent("android.intent.action.VIEW",
                                Uri.parse(floatVideoClickUrl));
                        activity.startActivity(skipToWebIntent);
                        hideFloatView();
                    } else {
                        Toast.makeText(activity, "无法跳转链接，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            });
        } else {
            Toast.makeText(activity, "Load失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Safe to call repeatedly: the fWindow check makes extra calls do nothing.
     */
    public static void hideFloatView() {
        if (fWindow) {
            floatWindow.hideView();
            fWindow = false;
        }
    }

    /**
     * Shows whatever the last load prepared; a wrapper created here has not been loaded by this
     * class.
     */
    public static void showInterstitialAd(final Activity activity, final String placementId) {
        if (interstitialAd == null) {
            interstitialAd = new BDUniSDKInterstitial(activity, placementId);
        }
        interstitialAd.show();
    }

    public static void showRewardVideoAd(final Activity activity, final String placementId) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new BDUniSDKRewardedVideo(activity, placementId);
        }
        rewardedVideoAd.show();
    }

    /**
     * Also drops the Activity and geometry, so methods that use activity need a constructor call
     * again.
     */
    public static void destoryFloatView() {
        if (fWindow) {
            floatWindow.hideView();
            fWindow = false;
        }
        activity = null;
        floatX = 0;
        floatY = 0;
        floatWidth = 0;
        floatHeight = 0;
    }

    /**
     * Called from onActivityPaused; the flag check avoids unregistering twice.
     */
    public static void onDestory() {
        if (receiverRegistered) {
            if (downloadReceiver != null) {
                activity.unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
            }
        }
    }

    /**
     * Builds an unencoded query string from app version, system version, country and channel. An
     * empty country becomes "CN", giving e.g. "appVersion=2.1&sysVersion=10&country=CN&channel=".
     * The channel is written to "adStrategy" prefs and read straight back, so the string carries
     * whatever getChannel just returned, or "" when nothing is stored.
     */
    public static String reportData(Context context) {
        String appVersion = channelHelper.getAppVersion(context);
        String sysVersion = ChannelHelper.getSysVersion();
        String country = channelHelper.getCountry(context);
        String countryRes = "";
        if (country.length() == 0) {
            countryRes = "CN";
        } else {
            countryRes = country;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("adStrategy", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("channel", channelHelper.getChannel()).commit();
        String channelInput = sharedPreferences.getString("channel", "");
        String channelRes = "";
        if ("".equals(channelInput)) {
            channelRes = "";
        } else {
            channelRes = channelInput;
        }
        StringBuilder resultData = new StringBuilder();
        resultData.append("appVersion=").append(appVersion).append("&")
                  .append("sysVersion=").append(sysVersion).append("&")
                  .append("country=").append(countryRes).append("&")
                  .append("channel=").append(channelRes);
        return resultData.toString();
    }

    public static void setChannel(String channel) {
        channelHelper.setChannel(channel);
    }

    /**
     * Targets appExternalFilesDir/Download/fileName. An existing file marks the video ready at
     * once; otherwise the download starts and the receiver waits for its completion broadcast.
     */
    private static void downloadFloatVideo(int i) {
        videoFileName = videoFileHelper.getFileName(videoList.get(i).getUrl());
        videoFilePath = activity.getExternalFilesDir("").getAbsolutePath() + "/Download/" + videoFileName;
        if (videoFileHelper.fileExists(videoFilePath)) {
            floatVideoReady = true;
        } else {
            videoFileHelper.startDownload(activity, videoList.get(i).getUrl(), videoFileName);
            IntentFilter downloadFilter = new IntentFilter();
            downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            activity.registerReceiver(downloadReceiver, downloadFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Only the first strategy entry counts; an empty list or a status that TimeUtils.toBoolean
     * rejects means off, as does an unloaded config.
     */
    public static Boolean adStrategyOpen() {
        if (configLoaded.get()) {
            List<uni.ad.config.bean.StrategyItem> strategyList = adConfigCache.getStrategyList();
            if (strategyList.size() != 0) {
                String adStrategyStatus = strategyList.get(0).getStatus();
                if (adStrategyHelper.toBoolean(adStrategyStatus)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true once the app has been installed for longer than newUserProtectTimeSeconds, and
     * false while inside that window or before the config loads. It reads index 0 without a size
     * check; isPassAdStrategyLimit calls it only after adStrategyOpen found a non-empty list.
     */
    public static Boolean newUserProtect() {
        if (configLoaded.get()) {
            String protectSeconds = adConfigCache.getStrategyList().get(0).getNewUserProtectTimeSeconds();
            if (!adStrategyHelper.isInstalledWithin(activity, protectSeconds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * checkTimeLimit returns "true" while still inside triggerIntervalSeconds of the last close.
     * Any other result is stored as the new close time. Before the config loads, this returns
     * false, which means "not in interval".
     */
    public static Boolean triggerInterval(String now, String closeTimeInterstitialAd) {
        if (configLoaded.get()) {
            String interval = adConfigCache.getStrategyList().get(0).getTriggerIntervalSeconds();
            SharedPreferences sharedPreferencesforIad = activity.getSharedPreferences("adStrategy", Context.MODE_PRIVATE);
            Editor editor = sharedPreferencesforIad.edit();
            String result = adStrategyHelper.checkTimeLimit(now, closeTimeInterstitialAd, interval);
            if ("true".equals(result)) {
                return true;
            } else {
                editor.putString("closeTimeInterstitialAd", result);
                editor.commit();
            }
        }
        return false;
    }

    /**
     * Daily cap check. The window start is seeded once with the install time.
     * TimeUtils.checkDayLimit answers "true" (cap reached: Toast, return false), "false" (under
     * the cap: return true), or a new start time, which is stored while the day count resets to 0
     * and MaxCountByDayTime is marked "re". Before the config loads it returns true.
     */
    public static Boolean triggerMaxCountByDay(int triggerMaxCountByDayCount) {
        if (configLoaded.get()) {
            String maxByDay = adConfigCache.getStrategyList().get(0).getTriggerMaxCountByDay();
            SharedPreferences sharedPreferencesIad = activity.getSharedPreferences("adStrategy", activity.MODE_PRIVATE);
            Boolean istriggerMaxCountByDay = sharedPreferencesIad.getBoolean("istriggerMaxCountByDay", true);
            Editor editor = sharedPreferencesIad.edit();
            if (istriggerMaxCountByDay) {
                long firstInstallTime = 0;
                String appInstalTime = "";
                try {
                    // Looking up this app's own package; if that fails, the window start is stored
                    // as "".
                    firstInstallTime = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    appInstalTime = simpleDateFormat.format(new Date(firstInstallTime));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The seed flag is cleared even when the lookup failed, so the install time is
                // never retried.
                editor.putBoolean("istriggerMaxCountByDay", false);
                editor.putString("triggerMaxCountByDayTime", appInstalTime);
                editor.commit();
            }
            String timeMaxByDay = sharedPreferencesIad.getString("triggerMaxCountByDayTime", "");
            String resultMaxByDay = adStrategyHelper.checkDayLimit(timeMaxByDay, triggerMaxCountByDayCount, maxByDay);
            if ("true".equals(resultMaxByDay)) {
                Toast.makeText(activity, "24小时内触发次数到达上限！", Toast.LENGTH_SHORT).show();
                return false;
            } else if ("false".equals(resultMaxByDay)) {
                return true;
            } else {
                editor.putString("triggerMaxCountByDayTime", resultMaxByDay);
                editor.putString("MaxCountByDayTime", "re");
                editor.putInt("triggerMaxCountByDayCount", 0);
                editor.commit();
            }
        }
        return true;
    }

    /**
     * Hourly twin of triggerMaxCountByDay, using triggerMaxCountByHourTime, checkHourLimit, its
     * own seed flag and the "re" marker MaxCountByHourTime.
     */
    public static Boolean triggerMaxCountByHour(int triggerMaxCountByHourCount) {
        if (configLoaded.get()) {
            String maxByHour = adConfigCache.getStrategyList().get(0).getTriggerMaxCountByHour();
            SharedPreferences sharedPreferencesIad = activity.getSharedPreferences("adStrategy", activity.MODE_PRIVATE);
            Boolean istriggerMaxCountByHour = sharedPreferencesIad.getBoolean("istriggerMaxCountByHour", true);
            Editor editorforIad = sharedPreferencesIad.edit();
            if (istriggerMaxCountByHour) {
                long firstInstallTime = 0;
                String appInstalTime = "";
                try {
                    firstInstallTime = activity.getApplicationContext().getPackageManager()
                                               .getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    appInstalTime = simpleDateFormat.format(new Date(firstInstallTime));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                editorforIad.putBoolean("istriggerMaxCountByHour", false);
                editorforIad.putString("triggerMaxCountByHourTime", appInstalTime);
                editorforIad.commit();
            }
            String timeMaxByHour = sharedPreferencesIad.getString("triggerMaxCountByHourTime", "");
            String resultMaxByHour = adStrategyHelper.checkHourLimit(timeMaxByHour, triggerMaxCountByHourCount, maxByHour);
            if ("true".equals(resultMaxByHour)) {
                Toast.makeText(activity, "1小时内触发次数到达上限！", Toast.LENGTH_SHORT).show();
                return false;
            } else if ("false".equals(resultMaxByHour)) {
                return true;
            } else {
                // A new window start resets the hour count to 0 and leaves "re" for
                // checkTriggerCounters.
                editorforIad.putString("triggerMaxCountByHourTime", resultMaxByHour);
                editorforIad.putString("MaxCountByHourTime", "re");
                editorforIad.putInt("triggerMaxCountByHourCount", 0);
                editorforIad.commit();
            }
        }
        return true;
    }

    /**
     * Runs the hour check, then the day check; the && means the day check, and any reset of its
     * window, is skipped when the hour cap is hit. On a pass the counts are read again because
     * either limit method may have reset them to 0. After an hour window reset, the day count
     * gains one: day count 7 is written back as 8, and the "re" marker is cleared.
     */
    private static Boolean checkTriggerCounters() {
        SharedPreferences sharedPreferencesforIad = activity.getSharedPreferences("adStrategy", activity.MODE_PRIVATE);
        Editor editor = sharedPreferencesforIad.edit();
        int triggerMaxCountByHourCount = sharedPreferencesforIad.getInt("triggerMaxCountByHourCount", 0);
        int triggerMaxCountByDayCount = sharedPreferencesforIad.getInt("triggerMaxCountByDayCount", 0);
        if (triggerMaxCountByHour(triggerMaxCountByHourCount) && triggerMaxCountByDay(triggerMaxCountByDayCount)) {
            int maxHourCount = sharedPreferencesforIad.getInt("triggerMaxCountByHourCount", 0);
            int maxDayCount = sharedPreferencesforIad.getInt("triggerMaxCountByDayCount", 0);
            String maxHour = sharedPreferencesforIad.getString("MaxCountByHourTime", "");
            String maxDay = sharedPreferencesforIad.getString("MaxCountByDayTime", "");
            if ("re".equals(maxHour)) {
                maxDayCount += 1;
                editor.putString("MaxCountByHourTime", "");
            }
            // A daily reset only clears its marker; the day count keeps the 0 that
            // triggerMaxCountByDay wrote.
            if ("re".equals(maxDay)) {
                editor.putString("MaxCountByDayTime", "");
            }
            editor.putInt("triggerMaxCountByHourCount", maxHourCount);
            editor.putInt("triggerMaxCountByDayCount", maxDayCount);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the interstitial source list from the cache into prefs as JSON for
     * interstitialSourceLimit, but only once the config has loaded. The first save also sets
     * isfer_interstitialSource; both branches otherwise write the same list. Offline it only shows
     * a Toast.
     */
    private static void saveInterstitialSourceList(final Activity activity) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            SharedPreferences sharedPreferencesforInsource = activity.getSharedPreferences("interstitialSource", activity.MODE_PRIVATE);
            boolean savedBefore = sharedPreferencesforInsource.getBoolean("isfer_interstitialSource", false);
            Editor editorforInsourceList = sharedPreferencesforInsource.edit();
            List<uni.ad.config.bean.InterstitialSourceItem> interstitialSourceList = adConfigCache.getInterstitialSourceList();
            String sourceList = new Gson().toJson(interstitialSourceList);
            if (!savedBefore) {
                if (configLoaded.get()) {
                    editorforInsourceList.putBoolean("isfer_interstitialSource", true);
                    editorforInsourceList.putString("insourcelist", sourceList);
                    editorforInsourceList.commit();
                }
            } else {
                if (configLoaded.get()) {
                    editorforInsourceList.putString("insourcelist", sourceList);
                    editorforInsourceList.commit();
                }
            }
        } else {
            Toast.makeText(activity, "网络未连接，请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reward video twin, writing revideosourcelist and isfer_rewardVideoSource in the
     * "rewardVideoSource" file.
     */
    private static void saveRewardVideoSourceList(final Activity activity) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            SharedPreferences sharedPreferencesforRewardsource = activity.getSharedPreferences("rewardVideoSource", activity.MODE_PRIVATE);
            boolean savedBefore = sharedPreferencesforRewardsource.getBoolean("isfer_rewardVideoSource", false);
            Editor editorforRewardsourceList = sharedPreferencesforRewardsource.edit();
            List<uni.ad.config.bean.RewardVideoSourceItem> rewardVideoSourceList = adConfigCache.getRewardVideoSourceList();
            String sourceList = new Gson().toJson(rewardVideoSourceList);
            if (!savedBefore) {
                if (configLoaded.get()) {
                    editorforRewardsourceList.putBoolean("isfer_rewardVideoSource", true);
                    editorforRewardsourceList.putString("revideosourcelist", sourceList);
                    editorforRewardsourceList.commit();
                }
            } else {
                if (configLoaded.get()) {
                    editorforRewardsourceList.putString("revideosourcelist", sourceList);
                    editorforRewardsourceList.commit();
                }
            }
        } else {
            Toast.makeText(activity, "网络未连接，请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    // 悬浮窗视频下载完成后标记可展示，并注销广播
    static class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Queries only the id last stored in DownloadHelper.downloadId, so a completion
            // broadcast for any download checks that one.
            long downloadId = DownloadHelper.downloadId;
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor cursor = mDownloadManager.query(query);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);
                        // Paused, pending or running: nothing changes and the receiver stays
                        // registered for a later broadcast.
                        switch (status) {
                            case DownloadManager.STATUS_PAUSED:
                            case DownloadManager.STATUS_PENDING:
                            case DownloadManager.STATUS_RUNNING:
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                Toast.makeText(context, "Load成功，可以展示！", Toast.LENGTH_SHORT).show();
                                cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                // Ready for showFloatView; unregistering goes through the static
                                // activity, not the context passed in.
                                floatVideoReady = true;
                                if (receiverRegistered) {
                                    if (downloadReceiver != null) {
                                        activity.unregisterReceiver(downloadReceiver);
                                        receiverRegistered = false;
                                    }
                                }
                                break;
                            // A failed download only unregisters; floatVideoReady stays false, so
                            // showFloatView shows its load-failed Toast.
                            case DownloadManager.STATUS_FAILED:
                                if (receiverRegistered) {
                                    if (downloadReceiver != null) {
                                        activity.unregisterReceiver(downloadReceiver);
                                        receiverRegistered = false;
                                    }
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor closes in every case, including after an exception in the status
                    // handling.
                    cursor.close();
                }
            }
        }
    }
}
