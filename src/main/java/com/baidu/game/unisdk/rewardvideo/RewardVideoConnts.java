/*
 * Shared holder for the ad config that BDRewardVideoAd.load reads.
 */
package com.baidu.game.unisdk.rewardvideo;

import videoad.sdk.core.model.AdConfig;

public class RewardVideoConnts {

    public static AdConfig config;
}
