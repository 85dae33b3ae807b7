package com.anythink.core.api;

/**
 * Stand-in for TopOn's AdError (code as a String). The stand-in's codes: "1001" SDK not
 * initialised, "1002" empty placement id, "1003" shown before an ad was loaded.
 */
public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "code:[ " + code + " ]desc:[ " + desc + " ]";
    }
}
