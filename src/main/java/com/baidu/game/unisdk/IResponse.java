package com.baidu.game.unisdk;

/**
 * 广告初始化结果回调
 */
public interface IResponse<T> {
    /**
     * @param code 0 配置已加载，-1 未加载
     */
    void onResponse(int code, T data);
}
