/*
 * Puts two interstitial sources behind one object: a TopOn ATInterstitial and a BDInterstitial.
 * The TopOn one exists only if SdkConfig was initialized when this object was built. load() starts
 * both sources. isReadyToShow() is true when either source holds an ad. setAdListener routes the
 * events of both sources into one game listener and updates UniSDK's counters. show() asks
 * UniSDK's strategy which source to prefer and may fall back to the other. The Context is cast to
 * Activity in load and show, so it must be an Activity.
 */
package com.baidu.game.unisdk;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.baidu.game.unisdk.interstitial.BDInterstitial;

import ad.sdk.load.callback.AdLoadCallback;

public class BDUniSDKInterstitial {


    /**
     * Held as Object and cast at each use. It is set only if SdkConfig was initialized when this
     * object was built, and each use first checks that it is set.
     */
    private Object mInterstitialAd;
    /**
     * Always created in the constructor, so it is never null, and every method uses it without a
     * check.
     */
    private BDInterstitial bdInterstitial;
    private Context mContext;
    private String mPlacementId;

    public BDUniSDKInterstitial(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
        // Checked only here. If SdkConfig is initialized after this object exists, the object
        // still runs on the BD source alone.
        if (SdkConfig.getInstance().isInitialized()){
            mInterstitialAd = new ATInterstitial(mContext, mPlacementId);
        }


        bdInterstitial = new BDInterstitial();

    }
    /**
     * load成功，直接调用这个方法确认这个广告是否ready可以Show
     */
    public Boolean isReadyToShow() {
        // Ready if either source has an ad. Without a TopOn ad only the BD source counts.
        if (mInterstitialAd != null){
            // Example: TopOn not ready and BD ready makes the condition false, so the method
            // returns true.
            if (!((ATInterstitial) mInterstitialAd).isAdReady() && !bdInterstitial.isAdReady()) {
                return false;
            }else
                return true;
        }else {
            if (!bdInterstitial.isAdReady()) {
                return false;
            }else return true;
        }

    }

    /**
     * 广告请求
     */
    public void load(final AdLoadCallback callbacks) {
        // Only starts the TopOn request. Its result arrives through the ATInterstitialListener set
        // in setAdListener, not through callbacks.
        if (mInterstitialAd != null)
            ((ATInterstitial) mInterstitialAd).load();

            // Runs whether or not there is a TopOn ad, so both sources load side by side and
            // either can serve show(). mContext must be an Activity for this cast.
            bdInterstitial.load((Activity) mContext, callbacks);
    }
    /**
     * Sets adapters on both sources. A null game listener is allowed: each adapter skips the game
     * call but still runs the UniSDK bookkeeping.
     */
    public void setAdListener(final BDUniSDKInterstitialListener bdUniSDKInterstitialListener) {
        if (mInterstitialAd != null){
            ((ATInterstitial) mInterstitialAd).setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    if (bdUniSDKInterstitialListener != null){
                        bdUniSDKInterstitialListener.onInterstitialAdLoaded();
                    }
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    if (bdUniSDKInterstitialListener != null){
                        // The TopOn error is passed on as its code, in the same parameter the BD
                        // path below fills with a message string.
                        bdUniSDKInterstitialListener.onInterstitialAdLoadFail(adError.getCode());
                    }
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                    if (bdUniSDKInterstitialListener != null){
                        bdUniSDKInterstitialListener.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    if (bdUniSDKInterstitialListener != null){
                        bdUniSDKInterstitialListener.onInterstitialAdShow();
                    }
                    // Runs after the game listener on each show from either source, so UniSDK's
                    // interstitial display count rises once per shown ad.
                    UniSDK.isAdStrategyShow();
                    UniSDK.onInterstitialDispalyCountAdd();

                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    if (bdUniSDKInterstitialListener != null){
                        bdUniSDKInterstitialListener.onInterstitialAdClose();
                    }
                    // UniSDK is told of every close, whichever source showed the ad, even when no
                    // game listener is set.
                    UniSDK.onInterstitialAdClose();
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                    if (bdUniSDKInterstitialListener != null){
                        bdUniSDKInterstitialListener.onInterstitialAdVideoStart();
                    }
                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                    if (bdUniSDKInterstitialListener != null){
                        bdUniSDKInterstitialListener.onInterstitialAdVideoEnd();
                    }
                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    if (bdUniSDKInterstitialListener != null){
                        bdUniSDKInterstitialListener.onInterstitialAdVideoError(adError.getCode());
                    }
                }
            });
        }
        // Registered through a static call on the BDInterstitial class rather than on this
        // object's bdInterstitial, so it is not tied to this instance.
        BDInterstitial.setBdInterstitialListener(new BDInterstitial.BDInterstitialListeners() {
            @Override
            public void onInterstitialAdLoaded() {
                if (bdUniSDKInterstitialListener != null){
                    bdUniSDKInterstitialListener.onInterstitialAdLoaded();
                }
            }

            @Override
            public void onInterstitialAdLoadFail(String msg) {
                // The BD source reports failures as a message, not a code.
                if (bdUniSDKInterstitialListener != null){
                    bdUniSDKInterstitialListener.onInterstitialAdLoadFail(msg);
                }
            }

            @Override
            public void onInterstitialAdShow() {

                if (bdUniSDKInterstitialListener != null){
                    bdUniSDKInterstitialListener.onInterstitialAdShow();
                }
                UniSDK.isAdStrategyShow();
                UniSDK.onInterstitialDispalyCountAdd();
            }

            @Override
            public void onInterstitialAdClicked() {

                if (bdUniSDKInterstitialListener != null){
                    bdUniSDKInterstitialListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onInterstitialAdClose() {

                if (bdUniSDKInterstitialListener != null){
                    bdUniSDKInterstitialListener.onInterstitialAdClose();
                }
                UniSDK.onInterstitialAdClose();
            }

            @Override
            public void onInterstitialAdVideoError(String msg) {
                if (bdUniSDKInterstitialListener != null){
                    bdUniSDKInterstitialListener.onInterstitialAdVideoError(msg);
                }

            }
        });


    }

    /**
     * 展示广告
     */
    public void show() {
        // Nothing is shown, and no event fires, when the strategy check returns an empty string.
        if (!UniSDK.isPassAdStrategyLimit().equals("")){
            // Called on every show, before adSourceNameResult is read, so the branch below reads
            // the value as it stands after this call.
            UniSDK.interstitialSourceLimit();
            // "topon" prefers TopOn when it is ready. Otherwise BD's show is called without first
            // checking BD readiness.
            if (UniSDK.adSourceNameResult.equals("topon")){
                if (mInterstitialAd != null && ((ATInterstitial) mInterstitialAd).isAdReady()){
                    ((ATInterstitial) mInterstitialAd).show((Activity) mContext);
                    com.baidu.game.publish.base.utils.LogUtils.logWithTag("UniSDK_InterstitialAd","show_TopOn");
                }else {
                    com.baidu.game.publish.base.utils.LogUtils.logWithTag("UniSDK_InterstitialAd","show_Bd");
                    bdInterstitial.show((Activity) mContext);
                }
            }else if(UniSDK.adSourceNameResult.equals("内部填充")){
                // The internal-fill source prefers BD when it is ready. Otherwise TopOn is shown
                // if it exists, without a readiness check.
                if (bdInterstitial.isAdReady()){
                    com.baidu.game.publish.base.utils.LogUtils.logWithTag("UniSDK_InterstitialAd","show_内部填充");
                    bdInterstitial.show((Activity) mContext);
                }else if (mInterstitialAd != null) {
                    ((ATInterstitial) mInterstitialAd).show((Activity) mContext);
                    com.baidu.game.publish.base.utils.LogUtils.logWithTag("UniSDK_InterstitialAd","show_tpllll");
                }
            }else {
                // "3" takes the same path as "topon", but logs under different tags.
                if (UniSDK.adSourceNameResult.equals("3")){
                    if (mInterstitialAd != null && ((ATInterstitial) mInterstitialAd).isAdReady()){
                        ((ATInterstitial) mInterstitialAd).show((Activity) mContext);
                        com.baidu.game.publish.base.utils.LogUtils.logWithTag("UniSDK_InterstitialAd","show_tp33333");
                    }else {
                        bdInterstitial.show((Activity) mContext);
                        com.baidu.game.publish.base.utils.LogUtils.logWithTag("UniSDK_InterstitialAd","show_bd33333");
                    }
                }else {
                    // For any other source name, only a ready TopOn ad is shown. Without one, the
                    // call does nothing.
                    if (mInterstitialAd != null && ((ATInterstitial) mInterstitialAd).isAdReady())
                        ((ATInterstitial) mInterstitialAd).show((Activity) mContext);
                }
            }
        }
    }



}
