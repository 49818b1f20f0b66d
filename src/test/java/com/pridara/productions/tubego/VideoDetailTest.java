/*
 * Drives VideoDetail and YouTubePlayerActivity under Robolectric, mostly along the app's own path:
 * Home, then the first chart row, then the detail screen, then play. At each step the started
 * intent is taken from the shadow and the next activity is built from it, so each screen gets
 * exactly the extras the previous one sent. openDetail waits twice, first for Home's list and then
 * for the detail content to become visible, because both load asynchronously. Other tests copy the
 * player intent and change one extra, call the date conversion directly, or scroll a short screen.
 */
package com.pridara.productions.tubego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.pridara.productions.tubego.default_videos.Home;
import com.pridara.productions.tubego.default_videos.VideoDetail;
import com.pridara.productions.tubego.player.Orientation;
import com.pridara.productions.tubego.player.YouTubePlayerActivity;
import com.pridara.productions.tubego.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * VideoDetail and the player it opens, reached as the app reaches them: a tap on the first row of
 * Home's US chart ("US Music Hit 01", usmus000001), with the data from the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    /**
     * Id of the first row of Home's US chart, used to check the share link and the player's video.
     */
    private static final String ID = "usmus000001";

    /** Builds Home, taps its first row and builds VideoDetail with the started intent. */
    private static VideoDetail openDetail() {
        TestSupport.startServer();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.videoList);
        // The chart's adapter counts one item beyond its videos, so more than one item means
        // videos have arrived, and at least one laid-out child means there is a row to tap.
        TestSupport.waitUntil("the Home list", () -> TestSupport.itemCount(list) > 1 && list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.card_container).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetail.class.getName(), intent.getComponent().getClassName());
        VideoDetail detail = Robolectric.buildActivity(VideoDetail.class, intent).setup().get();
        View content = detail.findViewById(R.id.llMainContentView);
        // The content view turns visible only once the details have loaded.
        TestSupport.waitUntil("the video details", () -> content.getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps play on the detail screen and returns the intent it starts. */
    private static Intent playIntent(VideoDetail detail) {
        detail.findViewById(R.id.btnPlayVideo).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(VideoDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void anUnknownVideoShowsNoDetails() {
        TestSupport.startServer();
        // Built by hand with an id the server does not know, passed in the VIDEO_ID extra that
        // VideoDetail reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetail.class).putExtra("VIDEO_ID", "nosuchvideo");
        VideoDetail detail = Robolectric.buildActivity(VideoDetail.class, intent).setup().get();
        View content = detail.findViewById(R.id.llMainContentView);
        TestSupport.waitUntil("the answer", () -> content.getVisibility() == View.VISIBLE);
        // A short idle lets any late updates land. An unknown id still reveals the content, shows
        // a zero view count and hides the progress bar.
        TestSupport.idleFor(200);
        assertEquals("0 views", text(detail, R.id.txtVideoView));
        assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void showsTheTappedVideosDetails() {
        VideoDetail detail = openDetail();
        assertEquals("US Music Hit 01", text(detail, R.id.txtVideoTitle));
        assertEquals("5000000 views", text(detail, R.id.txtVideoView));
        assertEquals("125000", text(detail, R.id.txtLike));
        assertEquals("5556", text(detail, R.id.txtDislike));
        // The publish date is reformatted with the same conversion tested directly below, for
        // example 2016-03-05 becomes "05 Mar, 2016".
        assertEquals("Published on 05 Mar, 2016", text(detail, R.id.txtPublishedOn));
        assertEquals("4:13", text(detail, R.id.itemDurationView));
        assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void shareSendsTheVideoLinkThroughAChooser() {
        VideoDetail detail = openDetail();
        detail.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // Sharing wraps an ACTION_SEND intent in a chooser, and the inner intent travels as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://youtu.be/" + ID, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("US Music Hit 01", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void playOpensThePlayerOnTheVideo() {
        Intent intent = playIntent(openDetail());
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
        // The player puts its YouTubePlayerView as the first child of the content frame. With the
        // extras VideoDetail sends, the style is DEFAULT.
        YouTubePlayerView view = (YouTubePlayerView) content.getChildAt(0);
        assertEquals(ID, view.getVideoId());
        assertEquals(YouTubePlayer.PlayerStyle.DEFAULT, view.getPlayerStyle());
    }

    @Test
    public void dateIsReformattedOrLeftAsItIs() {
        assertEquals("05 Mar, 2016", UIUtils.convertDateStringToString("2016-03-05", "yyyy-MM-dd", "dd MMM, yyyy"));
        // A date that does not match the input pattern is returned unchanged rather than causing a
        // failure.
        assertEquals("05/03/2016", UIUtils.convertDateStringToString("05/03/2016", "yyyy-MM-dd", "dd MMM, yyyy"));
    }

    @Test
    public void playerOrientationFollowsTheOrientationExtra() {
        Intent base = playIntent(openDetail());
        // The expected mapping is AUTO to SENSOR, both landscape options to SENSOR_LANDSCAPE, and
        // ONLY_PORTRAIT to SENSOR_PORTRAIT.
        Orientation[] orientations = {Orientation.AUTO, Orientation.AUTO_START_WITH_LANDSCAPE,
                Orientation.ONLY_LANDSCAPE, Orientation.ONLY_PORTRAIT};
        int[] expected = {ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT};
        for (int i = 0; i < orientations.length; i++) {
            // Each copy keeps the video id from VideoDetail and overrides only the orientation.
            // The assertion message names the failing case.
            Intent intent = new Intent(base).putExtra("orientation", orientations[i]);
            YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().get();
            assertEquals(orientations[i].name(), expected[i], player.getRequestedOrientation());
        }
    }

    /** A short screen, so that the details are taller than the scroll view and it can scroll. */
    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void headerMovesAtHalfTheScroll() {
        VideoDetail detail = openDetail();
        View scroll = detail.findViewById(R.id.scroll);
        // A scroll of 101 gives a header translation of 50, not 50.5, so the header moves by half
        // the scroll rounded down.
        scroll.scrollTo(0, 101);
        assertEquals(101, scroll.getScrollY());
        assertEquals(50f, detail.findViewById(R.id.imgVideoView).getTranslationY(), 0f);
    }

    @Test
    public void initialisationFailureClosesThePlayerOnlyWhenItHandlesErrors() {
        Intent intent = playIntent(openDetail());
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().get();
        // The failure callback is called directly with no provider. By default the player shows
        // the result's name in a toast and finishes.
        player.onInitializationFailure(null, YouTubeInitializationResult.SERVICE_MISSING);
        assertEquals("The player could not start: SERVICE_MISSING", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());

        ShadowToast.reset();
        // With handle_error set to false, the same failure shows no toast and leaves the player
        // open.
        Intent ignoring = new Intent(intent).putExtra("handle_error", false);
        player = Robolectric.buildActivity(YouTubePlayerActivity.class, ignoring).setup().get();
        player.onInitializationFailure(null, YouTubeInitializationResult.SERVICE_MISSING);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(player.isFinishing());
    }
}
