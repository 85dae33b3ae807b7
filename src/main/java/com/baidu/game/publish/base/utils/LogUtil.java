package com.baidu.game.publish.base.utils;

/**
 * Other name of LogUtils.
 */
public class LogUtil extends LogUtils {
}
