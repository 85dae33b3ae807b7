package com.baidu.game.publish;

/**
 * Placeholder so that UniSDK (which extends it) compiles; issue 6 completes it.
 */
public class BDGameSDK {
}
