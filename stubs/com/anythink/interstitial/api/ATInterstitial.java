package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.PlaceholderAd;

/**
 * Stand-in for TopOn's ATInterstitial, which no registry serves. It loads and shows a plain
 * placeholder picture ad (no video, so the video start/end events do not come); a show without a
 * loaded ad reports onInterstitialAdVideoError.
 */
public class ATInterstitial extends PlaceholderAd<ATInterstitialListener> {
    public ATInterstitial(Context context, String placementId) {
        super(placementId, "TopOn interstitial", true);
    }

    @Override
    protected void onLoaded() {
        if (listener != null) listener.onInterstitialAdLoaded();
    }

    @Override
    protected void onLoadFail(AdError error) {
        if (listener != null) listener.onInterstitialAdLoadFail(error);
    }

    @Override
    protected void onShown(ATAdInfo info) {
        if (listener != null) listener.onInterstitialAdShow(info);
    }

    @Override
    protected void onShowFail(AdError error, ATAdInfo info) {
        if (listener != null) listener.onInterstitialAdVideoError(error);
    }

    @Override
    protected void onClicked(ATAdInfo info) {
        if (listener != null) listener.onInterstitialAdClicked(info);
    }

    @Override
    protected void onClosed(ATAdInfo info) {
        if (listener != null) listener.onInterstitialAdClose(info);
    }
}
