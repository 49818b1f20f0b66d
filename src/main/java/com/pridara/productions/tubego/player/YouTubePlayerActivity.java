/*
 * Reads every setting from the launching intent in onCreate and sets the screen orientation. It
 * then builds a YouTubePlayerView in code and starts its initialization. The player arrives later
 * in onInitializationSuccess, which applies the style, goes fullscreen for
 * AUTO_START_WITH_LANDSCAPE and loads the video. Volume keys are handled here to drive the music
 * stream. The same animation pair is used on entry and on exit.
 */
package com.pridara.productions.tubego.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays one video through the YouTube Android Player API, set up by the extras VideoDetail puts:
 * video_id, player_style, orientation, show_audio_ui, handle_error, anim_enter and anim_exit.
 */
public class YouTubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";
    private String videoId;
    private YouTubePlayer.PlayerStyle playerStyle;
    private Orientation orientation;
    private boolean showAudioUi, handleError;
    private int animEnter, animExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getIntent().getStringExtra("video_id");
        playerStyle = (YouTubePlayer.PlayerStyle) getIntent().getSerializableExtra("player_style");
        orientation = (Orientation) getIntent().getSerializableExtra("orientation");
        // When these extras are absent, both flags default to true and both animation ids to 0.
        showAudioUi = getIntent().getBooleanExtra("show_audio_ui", true);
        handleError = getIntent().getBooleanExtra("handle_error", true);
        animEnter = getIntent().getIntExtra("anim_enter", 0);
        animExit = getIntent().getIntExtra("anim_exit", 0);
        // Applies the enter/exit pair to the transition that opened this screen.
        overridePendingTransition(animEnter, animExit);

        // Any value without a case keeps whatever orientation the manifest or system gives.
        switch (orientation) {
            case AUTO:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            // Landscape-start is also fixed to landscape here; it is freed to the sensor only when
            // the player leaves fullscreen.
            case AUTO_START_WITH_LANDSCAPE:
            case ONLY_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case ONLY_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
        }

        YouTubePlayerView playerView = new YouTubePlayerView(this);
        setContentView(playerView);
        // Initialization finishes later and reports through one of the two listener methods below.
        playerView.initialize(DEVELOPER_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.setPlayerStyle(playerStyle);
        if (orientation == Orientation.AUTO_START_WITH_LANDSCAPE) {
            // Starts in landscape fullscreen; once the viewer leaves fullscreen it follows the
            // sensor.
            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean fullscreen) {
                    if (!fullscreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            });
            player.setFullscreen(true);
        }
        // When the player restored its own state it keeps its place, so the video is loaded only
        // on a fresh start.
        if (!wasRestored) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // With handle_error off, a failure is ignored and the activity stays open.
        if (handleError) {
            Toast.makeText(this, "The player could not start: " + result, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                    showAudioUi ? AudioManager.FLAG_SHOW_UI : 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so the same animation pair applies to the closing transition.
        overridePendingTransition(animEnter, animExit);
    }
}
