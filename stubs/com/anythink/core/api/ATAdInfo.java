package com.anythink.core.api;

/**
 * Stand-in for TopOn's ATAdInfo: which placement an ad event belongs to.
 */
public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId='" + placementId + "'}";
    }
}
