/*
 * Adapts one image ad entry to AdItem. getLink returns downloadUrl and getImageUrl returns
 * materialUrl.
 */
package uni.ad.config.bean;

import ad.data.model.entity.AdItem;

/**
 * 内部填充的插屏素材：materialUrl 为图片地址，downloadUrl 为点击跳转地址。
 */
public class InterstitialConfigItem implements AdItem {
    /**
     * Protected so that RewardVideoConfigItem can expose the same two values under its own getter
     * names.
     */
    protected String downloadUrl;
    protected String materialUrl;
    private int materialType;

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    @Override
    public String getLink() {
        return downloadUrl;
    }

    @Override
    public String getImageUrl() {
        return materialUrl;
    }
}
