/*
 * AdMob listener that asks the given Home to show its interstitial once an ad loads.
 */
package com.pridara.productions.tubego.default_videos;

import com.google.android.gms.ads.AdListener;

class HomeAdListener extends AdListener {

    final Home home;

    HomeAdListener(Home home) {
        this.home = home;
    }

    @Override
    public void onAdLoaded() {
        home.displayInterstitial();
    }
}
