package ad.sdk.load.callback;

import ad.data.model.entity.AdResponse;

/**
 * 交给广告加载的数据来源：加载时从中取素材（AdResponse）。
 */
public interface AdLoadCallback extends AdResponse {
}
