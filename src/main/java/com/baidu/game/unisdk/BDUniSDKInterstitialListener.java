/*
 * Callbacks the game implements to follow an interstitial ad from load through show, click, video
 * playback and close.
 */
package com.baidu.game.unisdk;

/**
 * 插屏广告回调，TopOn 与内部填充两个广告源的事件都转到这里。
 */
public interface BDUniSDKInterstitialListener {

    void onInterstitialAdLoaded();

    /**
     * @param errorCode TopOn 的错误码，或内部填充的错误码（1302 图片下载失败，1304 网络连接失败，1301 未加载）
     */
    void onInterstitialAdLoadFail(String errorCode);

    void onInterstitialAdClicked();

    void onInterstitialAdShow();

    void onInterstitialAdClose();

    void onInterstitialAdVideoStart();

    void onInterstitialAdVideoEnd();

    /**
     * The video error code is passed as text, like the load failure's code.
     */
    void onInterstitialAdVideoError(String errorCode);
}
