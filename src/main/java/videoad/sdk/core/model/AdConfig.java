/*
 * Read-only view of a video ad: an ordered item list, where each item gives a video URL and a
 * click URL.
 */
package videoad.sdk.core.model;

import java.util.List;

/**
 * 激励视频配置：按顺序轮播的视频素材。
 */
public interface AdConfig {

    List<? extends Item> getItems();

    /**
     * 一条视频素材：视频地址与点击跳转地址。
     */
    interface Item {

        String getVideoUrl();

        String getClickUrl();
    }
}
