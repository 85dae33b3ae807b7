package ad.data.model.entity;

import java.util.List;

/**
 * 一次插屏广告请求得到的素材列表。
 */
public interface AdResponse {

    /**
     * @return 素材列表；没有数据时为 null
     */
    List<AdItem> getAdList();
}
