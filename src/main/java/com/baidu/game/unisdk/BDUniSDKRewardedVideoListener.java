/*
 * Callbacks the game implements to follow a rewarded video through load, play, click and close,
 * and to grant the reward.
 */
package com.baidu.game.unisdk;

/**
 * 激励视频回调，TopOn 与内部填充两个广告源的事件都转到这里。
 */
public interface BDUniSDKRewardedVideoListener {

    void onRewardedVideoAdLoaded();

    /**
     * The load failure code is passed as text.
     */
    void onRewardedVideoAdFailed(String errorCode);

    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayFailed(String errorCode);

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdPlayClicked();

    /**
     * 视频完整播放，发放奖励
     */
    void onReward();
}
