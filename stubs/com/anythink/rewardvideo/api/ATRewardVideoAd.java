package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.PlaceholderAd;

/**
 * Stand-in for TopOn's ATRewardVideoAd, which no registry serves. It loads and shows a plain
 * placeholder that "plays" for PLAY_MILLIS: then play end and the reward come and the close
 * control appears. A show without a loaded ad reports onRewardedVideoAdPlayFailed.
 */
public class ATRewardVideoAd extends PlaceholderAd<ATRewardVideoListener> {
    public static final long PLAY_MILLIS = 3000;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId, "TopOn rewarded video", false);
    }

    @Override
    protected void onLoaded() {
        if (listener != null) listener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void onLoadFail(AdError error) {
        if (listener != null) listener.onRewardedVideoAdFailed(error);
    }

    @Override
    protected void onShown(final ATAdInfo info) {
        if (listener != null) listener.onRewardedVideoAdPlayStart(info);
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                showClose();
                if (listener != null) {
                    listener.onRewardedVideoAdPlayEnd(info);
                    listener.onReward(info);
                }
            }
        }, PLAY_MILLIS);
    }

    @Override
    protected void onShowFail(AdError error, ATAdInfo info) {
        if (listener != null) listener.onRewardedVideoAdPlayFailed(error, info);
    }

    @Override
    protected void onClicked(ATAdInfo info) {
        if (listener != null) listener.onRewardedVideoAdPlayClicked(info);
    }

    @Override
    protected void onClosed(ATAdInfo info) {
        if (listener != null) listener.onRewardedVideoAdClosed(info);
    }
}
