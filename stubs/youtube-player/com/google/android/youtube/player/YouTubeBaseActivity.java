/*
 * Stand-in for the YouTube Android Player API, which no package registry serves. It renders
 * nothing; only the members that the app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * The activity that hosts a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
