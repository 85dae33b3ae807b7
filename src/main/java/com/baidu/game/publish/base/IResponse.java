package com.baidu.game.publish.base;

/**
 * Response handed to the game: 0 is success, any other code a failure described by desc.
 */
public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}
