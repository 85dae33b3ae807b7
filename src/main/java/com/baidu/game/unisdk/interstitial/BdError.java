/*
 * Carries an error code and description plus the platform's own code and message, and can gather
 * errors from several networks. putNetworkErrorMsg copies a network error's platform fields and
 * appends a block for it to itemsErrorInfo. Once that text is non-empty, getFullErrorInfo switches
 * from the one-line form to a multi-line form with a detail section. printStackTrace only builds
 * the one-line string and prints nothing.
 */
package com.baidu.game.unisdk.interstitial;

import android.text.TextUtils;

public class BdError {

    public String code;
    public String desc;
    public String platformCode;
    public String platformMSG;

    private String error;
    public String itemsErrorInfo;

    public BdError(String code, String desc, String platformCode, String platformMSG) {
        this.code = code;
        this.desc = desc;
        this.platformCode = platformCode;
        this.platformMSG = platformMSG;
        // Empty at the start, so getFullErrorInfo uses the one-line form until a network error is
        // added.
        itemsErrorInfo = "";
    }


    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullErrorInfo() {

        if (TextUtils.isEmpty(itemsErrorInfo)) {
            return "code:[ " + code + " ]" +
                    "desc:[ " + desc + " ]" +
                    "platformCode:[ " + platformCode + " ]" +
                    "platformMSG:[ " + platformMSG + " ]";
        } else {
            return "\ncode[ " + code + " ]\ndesc[ " + desc + " ]\ndetail[ " + itemsErrorInfo + " \n]";
        }
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getPlatformMSG() {
        return platformMSG;
    }

    public String printStackTrace() {
        return "code:[ " + code + " ]" +
                "desc:[ " + desc + " ]" +
                "platformCode:[ " + platformCode + " ]" +
                "platformMSG:[ " + platformMSG + " ]";
    }

    public void putNetworkErrorMsg(int netWorkFirmId, String networkName, BdError error) {
        // The last network added decides platformCode and platformMSG, while itemsErrorInfo keeps
        // one entry for every call.
        this.platformCode = error.platformCode;
        this.platformMSG = error.platformMSG;
        itemsErrorInfo += "\n{ network_firm_id[ " + netWorkFirmId + " ];" +
                "network_name=[ " + networkName + " ];" +
                "network_error:[ " + error.printStackTrace() + " ] }";
    }

    public void setError(String error) {
        this.error = error;
    }


    @Override
    public String toString() {
        return printStackTrace();
    }
}
