/*
 * Stand-in for the YouTube Android Player API, which no package registry serves. It renders
 * nothing: initialize hands the listener a player that keeps what it is told (the video and the
 * style), which the getters below show.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private String mVideoId;
    private YouTubePlayer.PlayerStyle mPlayerStyle = YouTubePlayer.PlayerStyle.DEFAULT;
    private YouTubePlayer.OnFullscreenListener mFullscreenListener;

    public YouTubePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Ignores the key and reports success at once, never restored; the real view connects to
        // the YouTube service and can report failure.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                mVideoId = videoId;
            }

            @Override
            public void setPlayerStyle(PlayerStyle style) {
                mPlayerStyle = style;
            }

            @Override
            public void setFullscreen(boolean fullscreen) {
                if (mFullscreenListener != null) {
                    mFullscreenListener.onFullscreen(fullscreen);
                }
            }

            @Override
            public void setOnFullscreenListener(OnFullscreenListener listener) {
                mFullscreenListener = listener;
            }
        }, false);
    }

    public String getVideoId() {
        return mVideoId;
    }

    public YouTubePlayer.PlayerStyle getPlayerStyle() {
        return mPlayerStyle;
    }
}
