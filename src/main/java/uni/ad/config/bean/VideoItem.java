/*
 * Bean for one video item: an id, a video address and a click target address, each set
 * independently with no validation.
 */
package uni.ad.config.bean;

/**
 * 悬浮窗视频素材：url 为视频地址，androidDownloadUrl 为点击跳转地址。
 */
public class VideoItem {
    private String id;
    private String url;
    private String androidDownloadUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAndroidDownloadUrl() {
        return androidDownloadUrl;
    }

    public void setAndroidDownloadUrl(String androidDownloadUrl) {
        this.androidDownloadUrl = androidDownloadUrl;
    }
}
