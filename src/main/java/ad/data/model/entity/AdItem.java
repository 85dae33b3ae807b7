/*
 * Declares only getters, so implementations decide where both strings come from.
 */
package ad.data.model.entity;

/**
 * 一条插屏素材：图片地址与点击跳转地址。
 */
public interface AdItem {

    String getLink();

    String getImageUrl();
}
