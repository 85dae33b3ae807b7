/*
 * Immutable holder of three strings for one ad (data, show log and click value); only the first
 * two have getters and appear in toString.
 */
package com.baidu.game.unisdk.interstitial;

public class BdAdInfo {
    private String bdAdInfoData;
    private String bdAdInfoShowLog;
    private String bdAdInfoClick;

    public BdAdInfo(String bdAdInfoData, String bdAdInfoShowLog, String bdAdInfoClick) {
        this.bdAdInfoData = bdAdInfoData;
        this.bdAdInfoShowLog = bdAdInfoShowLog;
        this.bdAdInfoClick = bdAdInfoClick;
    }
    public String getBdData() {
        return bdAdInfoData;
    }

    public String getShowLog() {
        return bdAdInfoShowLog;
    }

    @Override
    public String toString() {
        return "BdAdInfo{bdData='" + bdAdInfoData + "', showLog='" + bdAdInfoShowLog + "'}";
    }

}
