package com.baidu.game.publish.base;

/**
 * Marks the classes whose public members make up the SDK's outward interface.
 */
public interface PublicApi {
}
