package com.pridara.productions.tubego.default_videos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import com.google.android.gms.ads.AdListener;
import com.pridara.productions.tubego.R;
import com.pridara.productions.tubego.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Home's interstitials: FlyMob's load fails over to AdMob, and a back press asks AdMob for a new
 * ad, with the screen intact.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void flyMobFailsOverToAdMobAndBackRequestsANewAd() {
        TestSupport.startServer();
        // Only create() runs, so the listener can be checked before the looper has run.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).create();
        Home home = controller.get();
        // FlyMob reports its failure on the main thread, after onCreate.
        assertNull(home.interstitial.getAdListener());
        controller.start().resume().visible();
        // Running on through resume lets the posted failure arrive, and that sets AdMob's
        // listener.
        TestSupport.waitUntil("FlyMob's failure", () -> home.interstitial.getAdListener() != null);

        AdListener afterFailure = home.interstitial.getAdListener();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(home.interstitial.getAdListener());
        // A different listener object means a fresh AdMob request was made.
        assertNotSame(afterFailure, home.interstitial.getAdListener());
        // Not loaded, because the new ad has not arrived.
        assertFalse(home.interstitial.isLoaded());
        // The back press left Home's views in place.
        assertNotNull(home.findViewById(R.id.viewpager));
    }
}
