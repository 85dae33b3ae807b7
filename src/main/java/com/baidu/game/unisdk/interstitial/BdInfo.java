/*
 * Empty class with no members.
 */
package com.baidu.game.unisdk.interstitial;

public class BdInfo {

}
