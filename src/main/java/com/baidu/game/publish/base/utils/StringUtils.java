package com.baidu.game.publish.base.utils;

/**
 * Other name of StringResUtils.
 */
public class StringUtils extends StringResUtils {
}
