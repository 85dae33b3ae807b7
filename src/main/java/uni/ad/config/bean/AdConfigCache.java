/*
 * Holds the configuration lists filled through the setters. Two of them are handed out through the
 * loader interfaces: getAdList returns a copied item list and getItems returns the stored video
 * list itself. The other four lists are only stored and read back. The two methods treat an
 * unloaded list differently: getAdList keeps null to mean not loaded, while getItems turns null
 * into an empty list.
 */
package uni.ad.config.bean;

import java.util.ArrayList;
import java.util.List;

import ad.data.model.entity.AdItem;
import ad.sdk.load.callback.AdLoadCallback;
import videoad.sdk.core.model.AdConfig;

/**
 * 远程广告配置（getMaterials 的六个列表）的内存缓存。插屏加载时作为内部填充的素材（AdResponse），
 * 激励视频加载时作为视频配置（AdConfig）。配置未加载时各列表为 null。
 */
public class AdConfigCache implements AdLoadCallback, AdConfig {
    private List<VideoItem> videoList;
    private List<StrategyItem> strategyList;
    private List<InterstitialSourceItem> interstitialSourceList;
    private List<RewardVideoSourceItem> rewardVideoSourceList;
    /**
     * Read only through getAdList; it has no getter of its own.
     */
    private List<InterstitialConfigItem> interstitialConfigList;
    /**
     * Returned as is by getItems once set, so a change a caller makes to it shows here.
     */
    private List<RewardVideoConfigItem> rewardVideoConfigList;

    public List<VideoItem> getVideoList() {
        return videoList;
    }

    /**
     * Each setter stores the given list itself, so later changes to that list show through the
     * getters.
     */
    public void setVideoList(List<VideoItem> videoList) {
        this.videoList = videoList;
    }

    public List<StrategyItem> getStrategyList() {
        return strategyList;
    }

    public void setStrategyList(List<StrategyItem> strategyList) {
        this.strategyList = strategyList;
    }

    public List<InterstitialSourceItem> getInterstitialSourceList() {
        return interstitialSourceList;
    }

    public void setInterstitialSourceList(List<InterstitialSourceItem> interstitialSourceList) {
        this.interstitialSourceList = interstitialSourceList;
    }

    public List<RewardVideoSourceItem> getRewardVideoSourceList() {
        return rewardVideoSourceList;
    }

    public void setRewardVideoSourceList(List<RewardVideoSourceItem> rewardVideoSourceList) {
        this.rewardVideoSourceList = rewardVideoSourceList;
    }

    public void setInterstitialConfigList(List<InterstitialConfigItem> interstitialConfigList) {
        this.interstitialConfigList = interstitialConfigList;
    }

    public void setRewardVideoConfigList(List<RewardVideoConfigItem> rewardVideoConfigList) {
        this.rewardVideoConfigList = rewardVideoConfigList;
    }

    /**
     * 插屏素材列表；配置未加载时为 null。
     */
    @Override
    public List<AdItem> getAdList() {
        // A List<InterstitialConfigItem> is not a List<AdItem> in Java, so the items are copied
        // into a new list. Adding to the copy leaves the cache unchanged.
        return interstitialConfigList == null ? null : new ArrayList<AdItem>(interstitialConfigList);
    }

    /**
     * 激励视频素材列表；配置未加载时为空列表。
     */
    @Override
    public List<RewardVideoConfigItem> getItems() {
        // When nothing is loaded, each call gets a new empty list; otherwise the cached list
        // itself is returned, not a copy.
        return rewardVideoConfigList == null ? new ArrayList<RewardVideoConfigItem>() : rewardVideoConfigList;
    }
}
