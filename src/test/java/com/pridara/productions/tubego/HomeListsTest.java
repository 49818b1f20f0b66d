/*
 * Builds Home and CategorizedVideoListing with Robolectric and lets the main looper run until
 * ApiStubServer's answers arrive. It then checks tab titles, row texts, row counts and how many
 * requests the server saw. Home's tab lists are RecyclerViews whose adapter holds the rows plus
 * one footer item, which is why a full first page reads 25 + 1; category and search listings use
 * EndlessListView. Paging is driven by scrolling 100000 pixels at a time. Some tests change a
 * server setting or the pref_location_code preference to delay answers, report estimated totals or
 * have a request refused.
 */
package com.pridara.productions.tubego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridara.productions.tubego.default_videos.CategorizedVideoListing;
import com.pridara.productions.tubego.default_videos.Home;
import com.pridara.productions.tubego.default_videos.VideoDetail;
import com.pridara.productions.tubego.default_videos.model.VideoModel;
import com.pridara.productions.tubego.utils.Pref;
import com.pridara.productions.tubego.utils.UIUtils;
import com.pridara.productions.tubego.widget.EndlessListView;

import apistub.ApiStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home's tabs, paging, All Categories and a category's listing, and restoring after a
 * configuration change, against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one builds its activities with the server running.
        TestSupport.startServer();
    }

    /** The view of the pager's page at this position, selecting that tab. */
    private static View page(Home home, int position) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // Selecting the position makes the pager create that page and its neighbours; idling the
        // main looper runs the pending fragment work before the lookup.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page's fragment with the pager id and position.
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        // Null while the fragment or its view is not made yet, which lets the waiting helpers poll
        // through this method.
        return fragment == null ? null : fragment.getView();
    }

    private static RecyclerView tabList(Home home, int position) {
        View page = page(home, position);
        return page == null ? null : (RecyclerView) page.findViewById(R.id.videoList);
    }

    private static RecyclerView loadedList(Home home, int position) {
        // More than one child means a video row is laid out besides the footer; the list is looked
        // up on every poll because the page may appear later.
        TestSupport.waitUntil("tab " + position, () -> tabList(home, position) != null && tabList(home, position).getChildCount() > 1);
        return tabList(home, position);
    }

    /** Scrolls back a little and then to the end, and waits a second: no row comes and nothing is asked. */
    private static void scrollToEndAsksNothingMore(RecyclerView list) {
        // Both counts are taken before scrolling, so any row or request the scroll causes shows up
        // in the comparison.
        int items = list.getAdapter().getItemCount();
        int requests = ApiStubServer.requestCount();
        // Moving back first makes the next scroll reach the end anew, so a list that pages on
        // reaching its end gets another chance to ask.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        // A second of idle main-looper time lets a request and its answer land before the counts
        // are compared.
        TestSupport.idleFor(1000);
        assertEquals(items, list.getAdapter().getItemCount());
        assertEquals(requests, ApiStubServer.requestCount());
    }

    /**
     * COME_FROM picks how the listing fills itself: CATEGORY with a CATEGORY_ID or SEARCH with a
     * QUERY in these tests. The title extra is always Music.
     */
    private static Intent listingIntent(String comeFrom, String extra, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), CategorizedVideoListing.class)
                .putExtra("COME_FROM", comeFrom).putExtra(extra, value).putExtra("CATEGORY_TITLE", "Music");
    }

    @Test
    public void homeShowsSixTabsAndTheFirstPageOfTheRegionsPopularVideos() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // Tab order matters: positions 0 to 5 are used below as Home, the four categories and All
        // Categories.
        assertEquals(Arrays.asList("Home", "Music", "Sports", "Gaming", "Education", "All Categories"), titles);
        assertEquals("Home", ((Toolbar) home.findViewById(R.id.toolbar_actionbar)).getTitle());

        RecyclerView list = loadedList(home, 0);
        // 25 rows are one full page; the extra item is the footer.
        assertEquals(25 + 1, list.getAdapter().getItemCount());
        assertEquals("US Music Hit 01", TestSupport.texts(list, R.id.imgTitle).get(0));
        assertEquals("4:13", TestSupport.texts(list, R.id.itemDurationView).get(0));
    }

    @Test
    public void categoryTabsListTheirCategorysPopularVideos() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        String[] firstTitles = {"US Music Hit 01", "Sports Highlight 01", "Gaming Stream 01", "Education Lecture 01"};
        // Only Music's 28 exceed one page; the rest fit in the first. Example for Sports: min(6,
        // 25) + 1 = 7 items.
        int[] totals = {28, 6, 5, 4};
        for (int tab = 1; tab <= 4; tab++) {
            RecyclerView list = loadedList(home, tab);
            assertEquals(firstTitles[tab - 1], TestSupport.texts(list, R.id.imgTitle).get(0));
            assertEquals(Math.min(totals[tab - 1], 25) + 1, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void scrollingToTheEndFetchesTheNextPageUntilTheTotal() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = loadedList(home, 0);
        list.scrollBy(0, 100000);
        // The 46 videos arrive as 25 and then 21, plus the footer item.
        TestSupport.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 46 + 1);

        // Counted once every row is in, so any further request would show.
        int requests = ApiStubServer.requestCount();
        list.scrollBy(0, 100000);
        // After scrolling to the end the last child is the footer row; its spinner must be hidden
        // once the total is reached.
        TestSupport.waitUntil("the footer", () -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.paginate_progress_bar) != null);
        View footer = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.paginate_progress_bar);
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals(requests, ApiStubServer.requestCount());
    }

    @Test
    public void allCategoriesOpensACategorysListingWhoseRowsOpenTheirDetails() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView categories = loadedList(home, 5);
        assertEquals(14, categories.getAdapter().getItemCount());
        // Counts come from the adapter but texts only from laid-out rows, so the wait makes sure a
        // few rows are on screen before reading them.
        TestSupport.waitUntil("all category rows", () -> categories.getChildCount() >= 3);
        List<String> shown = TestSupport.texts(categories, R.id.txtCategories);
        assertFalse(shown.contains("Short Movies"));

        View music = null;
        for (int i = 0; i < categories.getChildCount(); i++) {
            // Each category row is itself a TextView, so its text is read from the child directly.
            if ("Music".equals(((TextView) categories.getChildAt(i)).getText().toString())) {
                music = categories.getChildAt(i);
            }
        }
        // Robolectric records the started intent instead of showing the activity, so the listing
        // is built from that intent by hand.
        music.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CategorizedVideoListing.class.getName(), intent.getComponent().getClassName());

        CategorizedVideoListing listing = Robolectric.buildActivity(CategorizedVideoListing.class, intent).setup().get();
        assertEquals("Music", ((Toolbar) listing.findViewById(R.id.toolbar_actionbar)).getTitle());
        // The listing's first page is 25 of Music's 28 videos.
        TestSupport.waitUntil("the category's first page", () -> ((EndlessListView) listing.findViewById(R.id.videoList)).getCount() == 25);
        EndlessListView videos = (EndlessListView) listing.findViewById(R.id.videoList);
        // Selecting position 24, the last loaded row, puts the end in view, so EndlessListView's
        // scroll check asks its listener for the next page.
        videos.setSelection(24);
        TestSupport.waitUntil("the category's second page", () -> videos.getAdapter().getCount() >= 28);
        // Reaching the end of all 28 rows must leave no footer and ask for no further rows.
        videos.setSelection(27);
        TestSupport.waitUntil("the footer's removal", () -> videos.getFooterViewsCount() == 0 && videos.getAdapter().getCount() == 28);

        // The music chart's row at position 27 is its 28th video.
        videos.performItemClick(videos.getChildAt(27 - videos.getFirstVisiblePosition()), 27, 0);
        Intent detail = shadowOf(listing).getNextStartedActivity();
        assertEquals(VideoDetail.class.getName(), detail.getComponent().getClassName());
        // The started detail screen gets the tapped video's id as VIDEO_ID.
        assertEquals("usmus000028", detail.getStringExtra("VIDEO_ID"));
    }

    @Test
    public void recreatingHomeRestoresItsRowsWithoutANewRequest() {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        RecyclerView list = loadedList(controller.get(), 0);
        list.scrollBy(0, 100000);
        TestSupport.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 46 + 1);
        // Page 1, created beside page 0, is also waited for, so its first request is answered
        // before counting and only recreation could add one.
        TestSupport.waitUntil("the music tab", () -> tabList(controller.get(), 1).getChildCount() > 1);
        int requests = ApiStubServer.requestCount();

        // recreate destroys Home and builds a new one with its saved state; the first tab's 47
        // items must come back without a new request.
        controller.recreate();
        // controller.get() now returns the new Home, so the list is looked up again rather than
        // reused.
        RecyclerView restored = tabList(controller.get(), 0);
        assertEquals(46 + 1, restored.getAdapter().getItemCount());
        TestSupport.waitUntil("the restored rows", () -> restored.getChildCount() > 1);
        assertEquals(requests, ApiStubServer.requestCount());
        // Every row had come, so scrolling the restored list to its end asks for none again.
        scrollToEndAsksNothingMore(restored);
    }

    @Test
    public void recreatingBeforeTheFirstAnswerStillListsTheVideos() {
        // Every answer waits 500 ms, so each recreation below happens while requests are still
        // outstanding.
        TestSupport.withServerSetting("delayMillis", 500, () -> {
            ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
            // Recreated before any first answer arrives; the new Home must still fill tabs 0 and
            // 1.
            home.recreate();
            loadedList(home.get(), 0);
            loadedList(home.get(), 1);
            // The Gaming tab and its neighbours start their first requests.
            page(home.get(), 3);
            // Recreated while the requests for pages 2 to 4 are pending; each must still fill.
            home.recreate();
            for (int tab = 2; tab <= 4; tab++) {
                loadedList(home.get(), tab);
            }

            ActivityController<CategorizedVideoListing> listing = Robolectric.buildActivity(
                    CategorizedVideoListing.class, listingIntent("CATEGORY", "CATEGORY_ID", "10")).setup();
            // The listing is recreated with its first request pending and must still show 25 rows.
            listing.recreate();
            EndlessListView videos = (EndlessListView) listing.get().findViewById(R.id.videoList);
            TestSupport.waitUntil("the category's first page", () -> videos.getCount() == 25);
        });
    }

    @Test
    public void pagingStopsAtTheLastPageWhenTheTotalIsAnEstimate() {
        // Under totalsAbove the server's totals are estimates, as the test name says, so each list
        // must stop at its real row count rather than the reported total.
        TestSupport.withServerSetting("totalsAbove", 2, () -> {
            Home home = Robolectric.buildActivity(Home.class).setup().get();
            // Real row counts for tabs 0 to 4; each list ends with these plus the footer item.
            int[] rows = {46, 28, 6, 5, 4};
            for (int tab = 0; tab <= 4; tab++) {
                RecyclerView list = loadedList(home, tab);
                list.scrollBy(0, 100000);
                int all = rows[tab] + 1;
                TestSupport.waitUntil("tab " + tab + "'s last page", () -> list.getAdapter().getItemCount() == all);
                // Once the last page is in, further scrolling must add no row and send no request.
                scrollToEndAsksNothingMore(list);
            }

            CategorizedVideoListing listing = Robolectric.buildActivity(CategorizedVideoListing.class,
                    listingIntent("CATEGORY", "CATEGORY_ID", "10")).setup().get();
            EndlessListView videos = (EndlessListView) listing.findViewById(R.id.videoList);
            TestSupport.waitUntil("the category's first page", () -> videos.getCount() == 25);
            videos.setSelection(24);
            // Music's 28 rows arrive as 25 and then 3.
            TestSupport.waitUntil("the category's last page", () -> videos.getAdapter().getCount() >= 28);
            int requests = ApiStubServer.requestCount();
            // Reaching the end of all rows must send nothing, leave no footer and keep 28 rows.
            videos.setSelection(27);
            TestSupport.idleFor(1000);
            assertEquals(requests, ApiStubServer.requestCount());
            assertEquals(0, videos.getFooterViewsCount());
            assertEquals(28, videos.getAdapter().getCount());
        });
    }

    @Test
    public void aFailedLaterPageKeepsTheRowsAndTheNextScrollAsksAgain() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        for (int tab = 0; tab < 2; tab++) {
            RecyclerView list = loadedList(home, tab);
            // The server refuses the next page's region.
            Pref.setValue(home, "pref_location_code", "ZZ");
            // Counted after the region change, so the refused request is the one that raises it.
            int requests = ApiStubServer.requestCount();
            list.scrollBy(0, 100000);
            TestSupport.waitUntil("the refusal", () -> ApiStubServer.requestCount() > requests);
            // Extra idle time lets the failed answer be handled before the list is checked.
            TestSupport.idleFor(500);
            assertEquals(View.VISIBLE, list.getVisibility());
            // A failed later page must not swap the rows for the empty view that a failed first
            // request shows.
            assertEquals(View.GONE, page(home, tab).findViewById(R.id.emptyView).getVisibility());
            assertEquals(25 + 1, list.getAdapter().getItemCount());

            // With the region back, a fresh scroll to the end must ask again, so the failure must
            // not have left the list stuck in its loading state.
            Pref.setValue(home, "pref_location_code", "US");
            list.scrollBy(0, -200);
            list.scrollBy(0, 100000);
            TestSupport.waitUntil("tab " + tab + "'s second page", () -> list.getAdapter().getItemCount() > 25 + 1);
        }
    }

    @Test
    public void aListingOpenedForASearchListsTheQuerysVideos() {
        CategorizedVideoListing listing = Robolectric.buildActivity(CategorizedVideoListing.class,
                listingIntent("SEARCH", "QUERY", "Guitar")).setup().get();
        EndlessListView videos = (EndlessListView) listing.findViewById(R.id.videoList);
        TestSupport.waitUntil("the query's videos", () -> videos.getCount() == 5);
        // Five videos match Guitar; the first is the music chart's fifth video, usmus000005.
        assertEquals("usmus000005", ((VideoModel) videos.getItemAtPosition(0)).mVideoID);
        assertEquals("US Music Hit 05: Guitar Solo", ((VideoModel) videos.getItemAtPosition(0)).mTitle);
    }

    @Test
    public void aFailedRequestShowsTheEmptyView() {
        // Set before Home is built, so even the first request uses the refused region.
        Pref.setValue(RuntimeEnvironment.getApplication(), "pref_location_code", "ZZ");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        View first = page(home, 0);
        TestSupport.waitUntil("the empty view", () -> first.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, first.findViewById(R.id.videoList).getVisibility());
        // Both the list and the spinner must be hidden, leaving the empty view alone on the page.
        assertEquals(View.GONE, first.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aThumbnailLandsInItsRowAndInTheDiskCache() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = loadedList(home, 0);
        ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.imgVideo);
        TestSupport.waitUntil("the thumbnail", () -> thumbnail.getDrawable() != null);
        // Fetched thumbnails are expected under an images folder in the app's cache directory.
        File[] cached = new File(home.getCacheDir(), "images").listFiles();
        assertTrue(cached != null && cached.length > 0);
    }

    @Test
    public void durationsAreShownAsClockText() {
        // Trace: 4 then M sets minutes to 4, and 13 then S sets seconds to 13. With no hours, the
        // short form pads only the seconds.
        assertEquals("4:13", UIUtils.getDurationString("4M13S"));
        // 1H sets hours, so the long form pads minutes and seconds: 1:02:03.
        assertEquals("1:02:03", UIUtils.getDurationString("1H2M3S"));
        // Unset fields stay 0: 45S alone gives 0:45, and 2M alone gives 2:00.
        assertEquals("0:45", UIUtils.getDurationString("45S"));
        assertEquals("2:00", UIUtils.getDurationString("2M"));
    }
}
