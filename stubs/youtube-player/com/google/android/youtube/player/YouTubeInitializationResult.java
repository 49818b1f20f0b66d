/*
 * Stand-in for the YouTube Android Player API, which no package registry serves. Only the members
 * that the app calls.
 */
package com.google.android.youtube.player;

/**
 * Why a player could not be initialised.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    DEVELOPER_KEY_INVALID,
    INTERNAL_ERROR
}
