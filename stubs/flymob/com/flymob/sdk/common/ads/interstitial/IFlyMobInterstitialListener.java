/*
 * Stand-in for the FlyMob SDK, which no package registry serves. Only the members that the app
 * calls.
 */
package com.flymob.sdk.common.ads.interstitial;

import com.flymob.sdk.common.ads.FailResponse;

public interface IFlyMobInterstitialListener {
    void loaded(FlyMobInterstitial interstitial);

    void failed(FlyMobInterstitial interstitial, FailResponse failResponse);

    void shown(FlyMobInterstitial interstitial);

    void clicked(FlyMobInterstitial interstitial);

    void closed(FlyMobInterstitial interstitial);

    void expired(FlyMobInterstitial interstitial);
}
