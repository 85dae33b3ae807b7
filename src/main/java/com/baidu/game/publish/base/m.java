package com.baidu.game.publish.base;

/**
 * Response interface under its obfuscated name, kept because the game bridge implements it.
 */
public interface m<T> {
    void a(int resultCode, String resultDesc, T extraData);
}
