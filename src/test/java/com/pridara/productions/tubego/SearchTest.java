/*
 * Walks the search flow under Robolectric, building each next activity from the intent the
 * previous one started. It then checks row texts, item counts, extras and how many requests
 * ApiStubServer saw. The helpers form that chain: openSearch builds Home and SearchActivity,
 * submit builds SearchedVideoListing, filter switches its result type, and tapFirstRow opens a
 * PlaylistItem. Paged lists are RecyclerViews whose adapter holds the rows plus one footer item,
 * so a full first page reads 26. Some tests change a server setting or the pref_location_code and
 * pref_safe_search preferences to delay answers, report estimated totals, refuse a page or widen
 * results.
 */
package com.pridara.productions.tubego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pridara.productions.tubego.default_videos.Home;
import com.pridara.productions.tubego.default_videos.PlaylistItem;
import com.pridara.productions.tubego.default_videos.SearchActivity;
import com.pridara.productions.tubego.default_videos.SearchedVideoListing;
import com.pridara.productions.tubego.utils.Pref;

import apistub.ApiStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Search, joined as the app joins it: Home's search item opens SearchActivity, a submitted query
 * opens SearchedVideoListing, whose filter menu switches between videos, channels and playlists;
 * playlist and channel rows open PlaylistItem (modes 1 and 2), which shares a playlist's link.
 * A tall screen lets every result row be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SearchTest {

    /**
     * rows compares the whole list of laid-out titles, so this order and this count of five must
     * match exactly.
     */
    private static final List<String> GUITAR_VIDEOS = Arrays.asList("US Music Hit 05: Guitar Solo",
            "US Music Hit 09: Guitar Duet", "US Music Hit 12: Electric Guitar Live",
            "Guitar Lesson Basics 01", "Guitar Lesson Basics 02");

    @Before
    public void setUp() {
        // Runs before every test, so each one builds its screens with the server running.
        TestSupport.startServer();
    }

    @Test
    public void queryListsMatchingVideos() {
        RecyclerView list = rows(submit(openSearch(), "Guitar"), GUITAR_VIDEOS);
        // For video rows txtChannelTitle holds the channel; the channel filter reuses the same
        // view for subscribers, as checked below.
        assertEquals(Collections.nCopies(5, "Guitar Workshop"), TestSupport.texts(list, R.id.txtChannelTitle));
        // Clock text from the durations; only the second video runs over an hour, so only it has
        // an hours part.
        assertEquals(Arrays.asList("0:58", "1:02:03", "0:58", "12:30", "0:58"),
                TestSupport.texts(list, R.id.itemDurationView));
    }

    @Test
    public void filterMenuSearchesChannelsPlaylistsAndVideos() {
        SearchedVideoListing listing = submit(openSearch(), "Guitar");
        rows(listing, GUITAR_VIDEOS);

        // menu_2_choice_2 lists channels, menu_2_choice_3 playlists and menu_2_choice_4 videos, as
        // the expected rows show.
        filter(listing, R.id.menu_2_choice_2);
        RecyclerView list = rows(listing, Arrays.asList("Guitar Workshop"));
        assertEquals(Arrays.asList("125000 subscribers"), TestSupport.texts(list, R.id.txtChannelTitle));
        assertEquals(Arrays.asList("27 videos"), TestSupport.texts(list, R.id.txtVideoCount));

        filter(listing, R.id.menu_2_choice_3);
        list = rows(listing, Arrays.asList("Guitar Favourites"));
        assertEquals(Arrays.asList("Guitar Workshop"), TestSupport.texts(list, R.id.txtChannelTitle));
        assertEquals(Arrays.asList("5 videos"), TestSupport.texts(list, R.id.txtVideoCount));

        // Going back to videos must bring back the same five rows in the same order.
        filter(listing, R.id.menu_2_choice_4);
        rows(listing, GUITAR_VIDEOS);
    }

    @Test
    public void playlistRowOpensItsVideosAndScrollingPagesToTotal() {
        PlaylistItem playlist = openMixPlaylist().get();

        RecyclerView list = (RecyclerView) playlist.findViewById(R.id.videoList);
        // 26 items are 25 videos and the footer; the child count makes sure rows are laid out
        // before titles are read.
        TestSupport.waitUntil("the first page", () -> TestSupport.itemCount(list) == 26 && list.getChildCount() > 0);
        assertEquals("US Music Hit 15", TestSupport.texts(list, R.id.imgTitle).get(0));
        list.scrollBy(0, 100000);
        // The playlist's 26th video is the only one on the second page, so the count becomes 27.
        TestSupport.waitUntil("the second page", () -> TestSupport.itemCount(list) == 27);

        // At the total the footer's spinner is gone and scrolling to the end asks for nothing more.
        int served = ApiStubServer.requestCount();
        list.scrollBy(0, 100000);
        TestSupport.waitUntil("the end of the list", () -> {
            View footer = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.paginate_progress_bar);
            // Waiting for this title makes sure the end of the list is laid out before the
            // footer's spinner is read.
            return TestSupport.texts(list, R.id.imgTitle).contains("Education Lecture 01")
                    && footer != null && footer.getVisibility() == View.GONE;
        });
        assertEquals(27, TestSupport.itemCount(list));
        assertEquals(served, ApiStubServer.requestCount());
    }

    @Test
    public void channelRowOpensTheChannelsVideos() {
        PlaylistItem channel = openGuitarChannel().get();

        RecyclerView list = (RecyclerView) channel.findViewById(R.id.videoList);
        // The channel's first 25 videos plus the footer.
        TestSupport.waitUntil("the channel's first page", () -> TestSupport.itemCount(list) == 26 && list.getChildCount() > 0);
        assertEquals("US Music Hit 01", TestSupport.texts(list, R.id.imgTitle).get(0));
        list.scrollBy(0, 100000);
        // The channel's 27 videos arrive as 25 and 2, plus the footer item: 28.
        TestSupport.waitUntil("the channel's 27 videos", () -> TestSupport.itemCount(list) == 28);
        scrollToEndAsksNothingMore(list, 28);
    }

    @Test
    public void scrollingSearchResultsStopsAtTheirTotal() {
        SearchedVideoListing listing = submit(openSearch(), "US Music Hit");
        RecyclerView list = (RecyclerView) listing.findViewById(R.id.videoList);
        TestSupport.waitUntil("the first page", () -> TestSupport.itemCount(list) == 26 && list.getChildCount() > 0);
        list.scrollBy(0, 100000);
        // 28 matching videos arrive as 25 and 3, plus the footer item: 29.
        TestSupport.waitUntil("the second page", () -> TestSupport.itemCount(list) == 29);
        scrollToEndAsksNothingMore(list, 29);
    }

    /**
     * Scrolls to the end and waits a second: no row is added, the server is asked nothing and the
     * footer, as the adapter binds it, shows no spinner.
     */
    private static void scrollToEndAsksNothingMore(RecyclerView list, int items) {
        // Instead of reading a laid-out footer, a fresh holder is created and bound at the last
        // position, items - 1, so the check uses exactly what the adapter binds there.
        scrollToEndAddsNothing(list, items);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The view type is asked at that position, so the holder is a footer holder, not a video
        // row.
        RecyclerView.ViewHolder footer = adapter.createViewHolder(list, adapter.getItemViewType(items - 1));
        adapter.bindViewHolder(footer, items - 1);
        assertEquals(View.GONE, footer.itemView.findViewById(R.id.paginate_progress_bar).getVisibility());
    }

    /** Scrolls to the end and waits a second: no row is added and the server is asked nothing. */
    private static void scrollToEndAddsNothing(RecyclerView list, int items) {
        // Counted before the scroll so any request it causes would show.
        int served = ApiStubServer.requestCount();
        list.scrollBy(0, 100000);
        // A second of idle time lets a request and its answer land before the counts are compared.
        TestSupport.idleFor(1000);
        assertEquals(items, TestSupport.itemCount(list));
        assertEquals(served, ApiStubServer.requestCount());
    }

    /** Waits for the list's first page, scrolls to its second and last page of this many rows. */
    private static void pageToLast(RecyclerView list, int items) {
        // 26 items mean the first page of 25 plus the footer; children above zero mean rows are
        // laid out before scrolling.
        TestSupport.waitUntil("the first page", () -> TestSupport.itemCount(list) == 26 && list.getChildCount() > 0);
        list.scrollBy(0, 100000);
        // items is the real row count, so the last page is in once the adapter holds items + 1.
        TestSupport.waitUntil("the last page", () -> TestSupport.itemCount(list) == items + 1);
    }

    @Test
    public void pagingStopsAtTheLastPageWhenTheTotalIsAnEstimate() {
        // With totalsAbove the reported totals are estimates, as the test name says; each list
        // must still stop at its real count of 28, 26 and 27 rows.
        TestSupport.withServerSetting("totalsAbove", 2, () -> {
            RecyclerView videos = (RecyclerView) submit(openSearch(), "US Music Hit").findViewById(R.id.videoList);
            pageToLast(videos, 28);
            // Only counts and requests are checked here, not the footer's spinner.
            scrollToEndAddsNothing(videos, 29);

            RecyclerView playlist = (RecyclerView) openMixPlaylist().get().findViewById(R.id.videoList);
            pageToLast(playlist, 26);
            scrollToEndAddsNothing(playlist, 27);

            RecyclerView channel = (RecyclerView) openGuitarChannel().get().findViewById(R.id.videoList);
            pageToLast(channel, 27);
            scrollToEndAddsNothing(channel, 28);
        });
    }

    @Test
    public void recreatingWhileAnAnswerIsOnItsWayStillLoadsIt() {
        // The playlist's first page loads before the delay is set, so only the later requests are
        // slowed.
        SearchActivity search = openSearch();
        ActivityController<PlaylistItem> playlist = openMixPlaylist();
        RecyclerView first = (RecyclerView) playlist.get().findViewById(R.id.videoList);
        TestSupport.waitUntil("the first page", () -> TestSupport.itemCount(first) == 26 && first.getChildCount() > 0);

        // Every answer now waits 500 ms, leaving time to recreate screens while answers are on
        // their way.
        TestSupport.withServerSetting("delayMillis", 500, () -> {
            ((SearchView) search.findViewById(R.id.searchView)).setQuery("Guitar", true);
            ActivityController<SearchedVideoListing> listing =
                    Robolectric.buildActivity(SearchedVideoListing.class, shadowOf(search).getNextStartedActivity()).setup();
            // Recreated while the Guitar search answer is still delayed; the rebuilt listing must
            // still show all five rows.
            listing.recreate();
            rows(listing.get(), GUITAR_VIDEOS);

            int served = ApiStubServer.requestCount();
            first.scrollBy(0, 100000);
            // Waiting for the request to reach the server, but not for its answer, puts the
            // recreation in the 500 ms before the second page arrives.
            TestSupport.waitUntil("the second page's request", () -> ApiStubServer.requestCount() > served);
            playlist.recreate();
            // Counted after recreation, so the wait below needs a request sent by the rebuilt
            // screen.
            int asked = ApiStubServer.requestCount();
            RecyclerView restored = (RecyclerView) playlist.get().findViewById(R.id.videoList);
            TestSupport.waitUntil("the restored rows", () -> restored.getChildCount() > 0);
            // Moving back first makes the next scroll reach the end anew, so the restored list
            // gets a fresh chance to ask.
            restored.scrollBy(0, -200);
            restored.scrollBy(0, 100000);
            // The restored screen asks for the second page itself.
            TestSupport.waitUntil("the second page", () -> ApiStubServer.requestCount() > asked && TestSupport.itemCount(restored) == 27);
        });
    }

    @Test
    public void aFailedLaterPageKeepsTheRows() {
        SearchedVideoListing listing = submit(openSearch(), "US Music Hit");
        RecyclerView videos = (RecyclerView) listing.findViewById(R.id.videoList);
        TestSupport.waitUntil("the first page", () -> TestSupport.itemCount(videos) == 26 && videos.getChildCount() > 0);
        // The server refuses the next page's region; with the region back, the next scroll asks again.
        Pref.setValue(listing, "pref_location_code", "ZZ");
        // The first page's 26 items must survive the refused second page.
        refusedPageKeepsRows(videos, 26);
        Pref.setValue(listing, "pref_location_code", "US");
        // Scrolling back and then to the end again must send a new request, now answered, giving
        // 25 + 3 + 1 = 29 items.
        videos.scrollBy(0, -200);
        videos.scrollBy(0, 100000);
        TestSupport.waitUntil("the second page", () -> TestSupport.itemCount(videos) == 29);

        RecyclerView channel = (RecyclerView) openGuitarChannel().get().findViewById(R.id.videoList);
        TestSupport.waitUntil("the channel's first page", () -> TestSupport.itemCount(channel) == 26 && channel.getChildCount() > 0);
        // Pref looks up the same preferences file from any context, so setting it through the
        // channel screen's context changes it for the whole app.
        Pref.setValue(channel.getContext(), "pref_location_code", "ZZ");
        refusedPageKeepsRows(channel, 26);
    }

    private static void refusedPageKeepsRows(RecyclerView list, int items) {
        // Counted before the scroll; the wait then needs the refused request to reach the server.
        int served = ApiStubServer.requestCount();
        list.scrollBy(0, 100000);
        TestSupport.waitUntil("the refusal", () -> ApiStubServer.requestCount() > served);
        // Extra idle time lets the failed answer be handled before the list is checked.
        TestSupport.idleFor(500);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A failed later page must leave the list shown with its rows unchanged.
        assertEquals(items, TestSupport.itemCount(list));
    }

    @Test
    public void aChannelThatHidesItsSubscriberCountIsListed() {
        // Vault finds a channel whose subscriber count is hidden; its row must still be listed,
        // with its video count.
        SearchedVideoListing listing = submit(openSearch(), "Vault");
        filter(listing, R.id.menu_2_choice_2);
        RecyclerView list = rows(listing, Arrays.asList("Late Night Vault"));
        assertEquals(Arrays.asList("3 videos"), TestSupport.texts(list, R.id.txtVideoCount));
    }

    @Test
    public void playlistShareSendsThePlaylistLink() {
        SearchedVideoListing listing = submit(openSearch(), "Guitar");
        filter(listing, R.id.menu_2_choice_3);
        // The playlist row opens PlaylistItem in mode 1 with the playlist's id.
        PlaylistItem playlist = tapFirstRow(listing, "Guitar Favourites", "1", "PLguitarfavourites0000000000000002").get();

        // The share action is run through the toolbar's menu, as a tap on it would.
        toolbar(playlist).getMenu().performIdentifierAction(R.id.action_share, 0);
        // The share goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(playlist).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the playlist page link built from the id passed to PlaylistItem.
        assertEquals("http://www.youtube.com/playlist?list=PLguitarfavourites0000000000000002",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyQueryOpensNothingAndUnmatchedQueryShowsNoRows() {
        SearchActivity search = openSearch();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("", true);
        // Submitting an empty query must start no activity at all.
        assertNull(shadowOf(search).getNextStartedActivity());

        SearchedVideoListing listing = submit(search, "Xylophone");
        RecyclerView list = (RecyclerView) listing.findViewById(R.id.videoList);
        // With no matches there are no rows to wait for, so the hidden progress bar is the sign
        // that the answer came.
        TestSupport.waitUntil("the search to answer",
                () -> listing.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(0, TestSupport.itemCount(list));
    }

    @Test
    public void restrictedVideosAppearOnlyWithSafeSearchNone() {
        SearchActivity search = openSearch();
        // The first search runs before pref_safe_search is changed and must find no rows.
        SearchedVideoListing moderate = submit(search, "Restricted");
        TestSupport.waitUntil("the moderate search to answer",
                () -> moderate.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(0, TestSupport.itemCount((RecyclerView) moderate.findViewById(R.id.videoList)));

        // Set on the SearchActivity's context; the next submit from it must then list all three
        // restricted clips.
        Pref.setValue(search, "pref_safe_search", "none");
        rows(submit(search, "Restricted"), Arrays.asList("Restricted Clip 1", "Restricted Clip 2", "Restricted Clip 3"));
    }

    /** Home's toolbar search item, then SearchActivity built from the intent Home started. */
    private static SearchActivity openSearch() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Idling lets Home finish building its toolbar menu before the search item is run.
        shadowOf(Looper.getMainLooper()).idle();
        toolbar(home).getMenu().performIdentifierAction(R.id.menu_search, 0);
        // Robolectric records the started intent rather than opening the screen, so SearchActivity
        // is built from it by hand.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Submits the query on the SearchView and builds the listing it starts. */
    private static SearchedVideoListing submit(SearchActivity search, String query) {
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
        // Submitting the query must start the listing with the query as its QUERY extra.
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(query, intent.getStringExtra("QUERY"));
        return Robolectric.buildActivity(SearchedVideoListing.class, intent).setup().get();
    }

    /** Waits until the listing's laid-out row titles are exactly the given ones. */
    private static RecyclerView rows(Activity activity, List<String> titles) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.videoList);
        // Visibility and the exact title list are both waited on, so the helper also fits a list
        // that is refilled after a filter change.
        TestSupport.waitUntil("rows " + titles, () -> list.getVisibility() == View.VISIBLE
                && TestSupport.texts(list, R.id.imgTitle).equals(titles));
        return list;
    }

    private static void filter(SearchedVideoListing listing, int choice) {
        toolbar(listing).getMenu().performIdentifierAction(choice, 0);
    }

    /** Taps the single result row and builds the PlaylistItem it opens, checking its extras. */
    private static ActivityController<PlaylistItem> tapFirstRow(SearchedVideoListing listing, String title, String mode, String id) {
        RecyclerView list = rows(listing, Arrays.asList(title));
        // The tap goes to the card_container inside the row rather than to the row itself.
        list.getChildAt(0).findViewById(R.id.card_container).performClick();
        Intent intent = shadowOf(listing).getNextStartedActivity();
        // MODE is 1 for a playlist row and 2 for a channel row, as the callers pass.
        assertEquals(mode, intent.getStringExtra("MODE"));
        assertEquals(id, intent.getStringExtra("PLAYLIST_ID"));
        return Robolectric.buildActivity(PlaylistItem.class, intent).setup();
    }

    /** Searches "Mix", filters playlists and opens "Music and More Mix" (26 videos), mode 1. */
    private static ActivityController<PlaylistItem> openMixPlaylist() {
        // The Mix playlist holds 26 videos, one more than a page, which the paging tests rely on.
        SearchedVideoListing listing = submit(openSearch(), "Mix");
        filter(listing, R.id.menu_2_choice_3);
        return tapFirstRow(listing, "Music and More Mix", "1", "PLmusicandmore00000000000000000001");
    }

    /** Searches "Guitar", filters channels and opens "Guitar Workshop" (27 videos), mode 2. */
    private static ActivityController<PlaylistItem> openGuitarChannel() {
        // The Guitar Workshop channel holds 27 videos, two more than a page.
        SearchedVideoListing listing = submit(openSearch(), "Guitar");
        filter(listing, R.id.menu_2_choice_2);
        return tapFirstRow(listing, "Guitar Workshop", "2", "UCguitarworkshop00000001");
    }

    private static Toolbar toolbar(Activity activity) {
        // Idling first lets any pending menu setup run before the toolbar's menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        return (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
    }
}
