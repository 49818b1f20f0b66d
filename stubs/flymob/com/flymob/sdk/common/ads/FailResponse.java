/*
 * Stand-in for the FlyMob SDK, which no package registry serves. Only the members that the app
 * calls; there is no ad network here, so every load fails.
 */
package com.flymob.sdk.common.ads;

/**
 * Why an ad could not be had.
 */
public class FailResponse {
    private final String mResponseString;

    public FailResponse(String responseString) {
        mResponseString = responseString;
    }

    public String getResponseString() {
        return mResponseString;
    }
}
