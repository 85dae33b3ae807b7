/*
 * Wraps static UniSDK calls so one object can drive a floating view and interstitial and
 * rewarded-video ads. Each load builds a fresh ad object whose anonymous listener forwards every
 * event to the listener stored by the matching setter, then hands that object to UniSDK. Listeners
 * and ad references live in static fields shared by all instances. Show and ready checks go
 * through UniSDK by adId, so a load comes first.
 */
package com.baidu.game.unity;

import android.app.Activity;

import com.baidu.game.unisdk.BDUniSDKInterstitial;
import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.BDUniSDKRewardedVideo;
import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;
import com.baidu.game.unisdk.UniSDK;

public class UnityAndroid {
    /**
     * Static, so every instance shares these four fields and each load replaces the ad reference
     * kept here.
     */
    private static BDUniSDKInterstitial interstitialAd;
    private static BDUniSDKRewardedVideo rewardedVideoAd;
    private static BDUniSDKInterstitialListener interstitialListener;
    private static BDUniSDKRewardedVideoListener rewardedVideoListener;
    /**
     * The created UniSDK object is not kept; every other method here calls UniSDK's static methods
     * only.
     */
    public UnityAndroid(Activity activity,int floatingWindowX, int floatingWindowY, int floatingWindowWidth, int floatingWindowHeight) {
        new UniSDK(activity,floatingWindowX, floatingWindowY, floatingWindowWidth,floatingWindowHeight);
    }

    public void setChannel(String adChannelId) {
           UniSDK.setChannel(adChannelId);
    }

    public void hide() {
        UniSDK.hideFloatView();
    }

    public void show() {
        UniSDK.showFloatView();
    }

    /**
     * 卸载小卧佛
     */
    public void destroy() {
        UniSDK.destoryFloatView();
    }

    /**
     * 加载小卧佛
     */
    public void load() {
        UniSDK.loadFloatView();
    }

    /**
     * 进行广告加载策略判断
     */
    public boolean adStrategyShow() {
        return UniSDK.isAdStrategyShow();
    }

    /**
     * 判断是否通过广告策略
     */
    public boolean adStrategyLimit() {
        // True when the strategy check returns any non-empty string, false when it returns an
        // empty one.
        return !UniSDK.isPassAdStrategyLimit().equals("");
    }

    /**
     * 插屏广告请求
     */
    public void loadInterstitialAd(Activity activity, String adId) {

        // Each call replaces the stored interstitial, so this class keeps a reference only to the
        // most recent one.
        interstitialAd = new BDUniSDKInterstitial(activity,adId);
                // The forwarders read interstitialListener when an event fires, not when the ad is
                // built. The listener set last therefore receives events, even for an ad loaded
                // before setInterstitialListener was called.
                interstitialAd.setAdListener(new BDUniSDKInterstitialListener() {

                    @Override
                    public void onInterstitialAdClicked() {
                        interstitialListener.onInterstitialAdClicked();
                    }

                    @Override
                    public void onInterstitialAdClose() {
                        interstitialListener.onInterstitialAdClose();
                    }

                    @Override
                    public void onInterstitialAdLoadFail(String s) {
                        interstitialListener.onInterstitialAdLoadFail(s);
                    }

                    @Override
                    public void onInterstitialAdLoaded() {
                        interstitialListener.onInterstitialAdLoaded();
                    }

                    @Override
                    public void onInterstitialAdShow() {
                        interstitialListener.onInterstitialAdShow();
                    }

                    @Override
                    public void onInterstitialAdVideoEnd() {
                        interstitialListener.onInterstitialAdVideoEnd();
                    }

                    @Override
                    public void onInterstitialAdVideoError(String s) {
                        interstitialListener.onInterstitialAdVideoError(s);
                    }

                    @Override
                    public void onInterstitialAdVideoStart() {
                        interstitialListener.onInterstitialAdVideoStart();
                    }
                });
                    // UniSDK loads the object built above, so its isReady and show reach this listener.
                    UniSDK.loadInterstitialAd(activity, interstitialAd);
    }


    /**
     * Replacing the listener redirects events from ads already loaded as well, because the
     * forwarders look up this static field on each event.
     */
    public void setInterstitialListener(BDUniSDKInterstitialListener listener) {
        interstitialListener = listener;
    }
    public void setRewardedVideoListener(BDUniSDKRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * 展示插屏
     */
    public void showInterstitialAd(Activity activity, String adId) {
        UniSDK.showInterstitialAd(activity, adId);
    }

    /**
     * 判断插屏广告是否准备完毕
     */
    public boolean isAdReadyInterstitialAd(Activity activity, String adId) {
        // The result comes straight from UniSDK for this activity and adId; nothing cached here is
        // consulted.
        return UniSDK.isAdReadyInterstitialAd(activity, adId) ? true : false;
    }

    /**
     * 判断激励广告是否可显示
     */
    public boolean isAdReadyRewardedVideoAd(Activity activity, String adId) {
        return UniSDK.isAdReadyRewardVideoAd(activity, adId) ? true : false;
    }

    public void loadRewardedVideoAd(Activity activity, String adId) {
        // Like the interstitial path, each call replaces the stored rewarded-video object, and its
        // forwarders read rewardedVideoListener at event time.
        rewardedVideoAd = new BDUniSDKRewardedVideo(activity,adId);
        rewardedVideoAd.setAdListener(new BDUniSDKRewardedVideoListener() {

            @Override
            public void onReward() {
                rewardedVideoListener.onReward();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                rewardedVideoListener.onRewardedVideoAdClosed();
            }

            @Override
            public void onRewardedVideoAdFailed(String s) {
                rewardedVideoListener.onRewardedVideoAdFailed(s);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                rewardedVideoListener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onRewardedVideoAdPlayClicked() {
                rewardedVideoListener.onRewardedVideoAdPlayClicked();
            }

            @Override
            public void onRewardedVideoAdPlayEnd() {
                rewardedVideoListener.onRewardedVideoAdPlayEnd();
            }

            @Override
            public void onRewardedVideoAdPlayFailed(String s) {
                rewardedVideoListener.onRewardedVideoAdPlayFailed(s);
            }

            @Override
            public void onRewardedVideoAdPlayStart() {
                rewardedVideoListener.onRewardedVideoAdPlayStart();
            }
        });
        // UniSDK receives the object that carries the forwarding listener, so later show and ready
        // calls by adId report through it.
        UniSDK.loadRewardVideoAd(activity, rewardedVideoAd);

    }

    public void showRewardedVideoAd(Activity activity, String adId) {
        UniSDK.showRewardVideoAd(activity, adId);
    }

    /**
     * Passes straight to UniSDK; this class keeps no display count of its own.
     */
    public void onInterstitialDispalyCountAdd() {
        UniSDK.onInterstitialDispalyCountAdd();
    }

    public void onInterstitialAdClose() {
        UniSDK.onInterstitialAdClose();
    }
}
