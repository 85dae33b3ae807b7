/*
 * Reuses the interstitial entry's fields for AdConfig.Item, so one parsed entry can serve both ad
 * types.
 */
package uni.ad.config.bean;

import videoad.sdk.core.model.AdConfig;

/**
 * 内部填充的激励视频素材，字段与插屏素材相同：materialUrl 为视频地址，downloadUrl 为点击跳转地址。
 */
public class RewardVideoConfigItem extends InterstitialConfigItem implements AdConfig.Item {

    @Override
    public String getVideoUrl() {
        // The same field that getImageUrl returns.
        return materialUrl;
    }

    @Override
    public String getClickUrl() {
        return downloadUrl;
    }
}
