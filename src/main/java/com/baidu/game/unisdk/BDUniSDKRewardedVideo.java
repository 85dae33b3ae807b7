/*
 * Puts two rewarded-video sources behind one object: a TopOn ATRewardVideoAd, created only when
 * SdkConfig was initialized at construction, and a BDRewardVideoAd. load() starts both sources and
 * isReadyToShow() accepts either. setAdListener maps the events of both into one game listener.
 * The BD events are re-posted through MainHandler, while the TopOn events are delivered directly.
 * show() reads UniSDK's preferred source and may fall back to the other. Unlike the interstitial
 * wrapper, show applies no strategy-limit check first. The Context must be an Activity because
 * load and show cast it.
 */
package com.baidu.game.unisdk;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.baidu.game.unisdk.rewardvideo.BDRewardVideoAd;
import com.baidu.game.unisdk.rewardvideo.MainHandler;

import ad.sdk.load.callback.AdLoadCallback;

public class BDUniSDKRewardedVideo {
    /**
     * Set only if SdkConfig was initialized at construction. Every cast is preceded by a check
     * that it is set.
     */
    private Object mRewardVideoAd;

    /**
     * Always created, so every method calls it without a null check.
     */
    private BDRewardVideoAd bdRewardVideoAd;
    private Context mContext;
    private String mPlacementId;

    public BDUniSDKRewardedVideo(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
        // Checked only at construction. If SdkConfig is initialized later, this object does not
        // gain a TopOn source.
        if (SdkConfig.getInstance().isInitialized()){
            mRewardVideoAd = new ATRewardVideoAd(mContext, mPlacementId);
        }


        bdRewardVideoAd = new BDRewardVideoAd();

    }
    /**
     * load成功，直接调用这个方法确认这个广告是否ready可以Show
     */
    public Boolean isReadyToShow() {
        // Ready if either source has an ad. Without a TopOn ad only BD counts.
        if (mRewardVideoAd != null){
            // Example: TopOn ready and BD not ready makes the condition false, so the method
            // returns true.
            if (!((ATRewardVideoAd) mRewardVideoAd).isAdReady() && !bdRewardVideoAd.isAdReady()) {
                return false;
            }else
                return true;
        }else {
            if (!bdRewardVideoAd.isAdReady()) {
                return false;
            }else return true;
        }

    }

    /**
     * 广告请求
     */
    public void load(final AdLoadCallback callbacks) {
        // The callbacks argument is not passed to either source. Load results reach the game only
        // through the listeners set in setAdListener.
        if (mRewardVideoAd != null)
            ((ATRewardVideoAd) mRewardVideoAd).load();

        bdRewardVideoAd.load((Activity) mContext);
    }
    /**
     * A null game listener is accepted: every adapter checks for null before calling it.
     */
    public void setAdListener(final BDUniSDKRewardedVideoListener bdUniSDKRewardedVideoListener) {
        if (mRewardVideoAd != null){
            ((ATRewardVideoAd) mRewardVideoAd).setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {

                    if (bdUniSDKRewardedVideoListener != null){
                        bdUniSDKRewardedVideoListener.onRewardedVideoAdLoaded();
                    }
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {

                    if (bdUniSDKRewardedVideoListener != null){
                        // The TopOn error reaches the game as its code. The BD path below passes a
                        // message string through the same method.
                        bdUniSDKRewardedVideoListener.onRewardedVideoAdFailed(adError.getCode());
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {

                    if (bdUniSDKRewardedVideoListener!=null){
                        bdUniSDKRewardedVideoListener.onRewardedVideoAdPlayStart();
                    }
                    // Counted after the game listener and outside the null check, so every TopOn
                    // play start increments UniSDK's rewarded-video display count.
                    UniSDK.onRewardVideoDispalyCountAdd();



                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                    if (bdUniSDKRewardedVideoListener!=null){
                        bdUniSDKRewardedVideoListener.onRewardedVideoAdPlayEnd();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    if (bdUniSDKRewardedVideoListener!=null){
                        bdUniSDKRewardedVideoListener.onRewardedVideoAdPlayFailed(adError.getCode());
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {

                    if (bdUniSDKRewardedVideoListener!=null){
                        bdUniSDKRewardedVideoListener.onRewardedVideoAdClosed();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    if (bdUniSDKRewardedVideoListener!=null){
                        bdUniSDKRewardedVideoListener.onRewardedVideoAdPlayClicked();
                    }
                }

                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    if (bdUniSDKRewardedVideoListener!=null){
                        bdUniSDKRewardedVideoListener.onReward();
                    }
                }
            });
        }
        // Set on this object's own bdRewardVideoAd, unlike the interstitial wrapper, which
        // registers its BD listener statically.
        bdRewardVideoAd.setBdRewardVideoListener(new BDRewardVideoAd.BDRewardVideoListener() {
            @Override
            public void onRewardVideoBdLoaded() {
                // The BD callback does not call the game listener itself. It posts a Runnable to
                // MainHandler, so the game listener runs later, on that handler's thread.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bdUniSDKRewardedVideoListener!=null){
                            bdUniSDKRewardedVideoListener.onRewardedVideoAdLoaded();
                        }
                    }
                });
            }

            @Override
            public void onRewardVideoBdLoadFail(final String adError) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bdUniSDKRewardedVideoListener!=null){
                            bdUniSDKRewardedVideoListener.onRewardedVideoAdFailed(adError);
                        }
                    }
                });
            }

            @Override
            public void onRewardedVideoAdPlayStart() {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bdUniSDKRewardedVideoListener!=null){
                            bdUniSDKRewardedVideoListener.onRewardedVideoAdPlayStart();
                            // On the BD path the count is taken inside the null check, right after
                            // the game listener is called.
                            UniSDK.onRewardVideoDispalyCountAdd();
                        }
                    }
                });
            }

            @Override
            public void onRewardedVideoAdPlayEnd() {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bdUniSDKRewardedVideoListener!=null){
                            bdUniSDKRewardedVideoListener.onRewardedVideoAdPlayEnd();
                        }
                    }
                });
            }

            @Override
            public void onRewardVideoBdVideoError(final String adError) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bdUniSDKRewardedVideoListener!=null){
                            bdUniSDKRewardedVideoListener.onRewardedVideoAdPlayFailed(adError);
                        }

                    }
                });
            }


            @Override
            public void onRewardVideoBdClose() {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bdUniSDKRewardedVideoListener!=null){
                            bdUniSDKRewardedVideoListener.onRewardedVideoAdClosed();
                        }
                    }
                });
            }

            @Override
            public void onRewardVideoBdClicked() {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bdUniSDKRewardedVideoListener!=null){
                            bdUniSDKRewardedVideoListener.onRewardedVideoAdPlayClicked();
                        }
                    }
                });
            }

            @Override
            public void onReward() {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bdUniSDKRewardedVideoListener!=null){
                            bdUniSDKRewardedVideoListener.onReward();
                        }
                    }
                });
            }
        });


    }

    /**
     * 展示广告
     */
    public void show() {
        // Runs on every show, before adSourceNameResult is read. No limit result is checked, so
        // show always attempts one of the branches below.
        UniSDK.rewardVideoSourceLimit();
        // "topon" shows TopOn when it is ready. Otherwise BD's show is called without a readiness
        // check.
        if (UniSDK.adSourceNameResult.equals("topon")){
            if (mRewardVideoAd != null && ((ATRewardVideoAd) mRewardVideoAd).isAdReady()){
                ((ATRewardVideoAd) mRewardVideoAd).show((Activity) mContext);
            }else {
                bdRewardVideoAd.show((Activity) mContext);
            }
        }else if(UniSDK.adSourceNameResult.equals("内部填充")){
            // The internal-fill source prefers a ready BD ad. Otherwise TopOn is shown if it
            // exists, without checking that it is ready.
            if (bdRewardVideoAd.isAdReady()){
                bdRewardVideoAd.show((Activity) mContext);
            }else if (mRewardVideoAd != null) {
                ((ATRewardVideoAd) mRewardVideoAd).show((Activity) mContext);
            }
        }else {
            // "3" behaves like "topon".
            if (UniSDK.adSourceNameResult.equals("3")){
                if (mRewardVideoAd != null && ((ATRewardVideoAd) mRewardVideoAd).isAdReady()){
                    ((ATRewardVideoAd) mRewardVideoAd).show((Activity) mContext);
                }else {
                    bdRewardVideoAd.show((Activity) mContext);
                }
            }else {
                // For any other source name, only a ready TopOn ad is shown. Otherwise nothing
                // happens.
                if (mRewardVideoAd != null && ((ATRewardVideoAd) mRewardVideoAd).isAdReady())
                    ((ATRewardVideoAd) mRewardVideoAd).show((Activity) mContext);
            }
        }
    }
}
