/*
 * Creates one Volley RequestQueue on the first getInstance call and returns it for the rest of the
 * process's life. Callers tag each request before queuing it, so a group of requests can later be
 * cancelled by that tag.
 */
package com.pridara.productions.tubego;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue that every screen sends its requests through.
 */
public class TubePlaySingleton {
    private static TubePlaySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private TubePlaySingleton(Context context) {
        // The queue is built from the application context, so it does not keep the first caller's
        // activity alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized TubePlaySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TubePlaySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        mRequestQueue.add(request);
    }
}
