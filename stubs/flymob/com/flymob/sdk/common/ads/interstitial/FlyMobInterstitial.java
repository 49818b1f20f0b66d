/*
 * Stand-in for the FlyMob SDK, which no package registry serves. Only the members that the app
 * calls. There is no ad network here: load() reports a failure on the main thread, so no ad is
 * ever loaded or shown.
 */
package com.flymob.sdk.common.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.flymob.sdk.common.ads.FailResponse;

import java.util.ArrayList;
import java.util.List;

public class FlyMobInterstitial {
    private final int mZoneId;
    private final List<IFlyMobInterstitialListener> mListeners = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public FlyMobInterstitial(Context context, int zoneId) {
        mZoneId = zoneId;
    }

    public void addListener(IFlyMobInterstitialListener listener) {
        mListeners.add(listener);
    }

    public void load() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IFlyMobInterstitialListener listener : new ArrayList<>(mListeners)) {
                    listener.failed(FlyMobInterstitial.this, new FailResponse("No ad network for zone " + mZoneId));
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void onDestroy() {
        mListeners.clear();
    }
}
