/*
 * Keeps one static tracker, created on the first initialize call, which each BaseActivity makes in
 * onCreate. sendScreenView and sendEvent send through that tracker and log each hit.
 */
package com.pridara.productions.tubego.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen views and events to Google Analytics through one tracker, made once from the
 * application context.
 */
public class AnalyticsHelper {
    private static Tracker sTracker;

    public static synchronized void initialize(Context context) {
        // Repeated initialize calls do nothing, so every screen can call it safely on creation.
        if (sTracker == null) {
            sTracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker("YOUR_ANALYTICS_TRACKING_ID");
        }
    }

    public static void sendScreenView(String screenName) {
        // initialize must have run first; until then sTracker is null and sending throws.
        sTracker.setScreenName(screenName);
        sTracker.send(new HitBuilders.ScreenViewBuilder().build());
        LogUtils.LOGD("AnalyticsHelper", "Screen view: " + screenName);
    }

    public static void sendEvent(String category, String action, String label) {
        sTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        LogUtils.LOGD("AnalyticsHelper", "Event: " + category + "/" + action + "/" + label);
    }
}
