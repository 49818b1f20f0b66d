/*
 * Exercises the settings screen under Robolectric. Most tests reach Settings through Home's
 * toolbar menu, drive its rows, dialogs and switch, and then check three things: the values in the
 * app's preference file, the labels on screen, and which activity, if any, is started when
 * Settings closes. Dialogs are found through ShadowDialog's latest-dialog record, so each dialog
 * step depends on the click that opened it coming just before. setUp starts the API server before
 * every test so that the language list, the region list and Home's chart can load.
 */
package com.pridara.productions.tubego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pridara.productions.tubego.default_videos.Home;
import com.pridara.productions.tubego.default_videos.Settings;
import com.pridara.productions.tubego.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home's settings item: Settings' language and region dialogs, the safe-search switch, and Home
 * opened afresh (only) when a setting changed, against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Reading this file directly lets the tests check what
     * Settings stored without going through its UI.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREF_FILE, 0);
    }

    /** Builds Home, taps its toolbar's settings item and builds Settings from the started intent. */
    private static Settings openSettingsFromHome() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar_actionbar);
        // performIdentifierAction returns true only when the item was handled, so a menu without a
        // handled settings item fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        // The shadow only records the started intent and does not launch it, so Settings is built
        // from that intent by hand and gets whatever extras Home put on it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    /** Taps a settings row and waits for its dialog's rows. */
    private static Dialog openDialog(Settings settings, int rowId, int rows) {
        // The dialog shown before the click is remembered so that the wait can tell the new dialog
        // apart from an older one, such as the language dialog when the region row is tapped next.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(rowId).performClick();
        TestSupport.waitUntil("the dialog's rows", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The rows load asynchronously, so the wait requires a different, showing dialog whose
            // list has exactly the expected number of laid-out children: 5 for languages and 6 for
            // regions. A dialog without lvContent, such as a progress dialog, does not satisfy the
            // condition.
            return d != before && d != null && d.isShowing() && d.findViewById(R.id.lvContent) != null
                    && ((ListView) d.findViewById(R.id.lvContent)).getChildCount() == rows;
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the title of each laid-out row. With checkedOnly it keeps only rows whose checkbox is
     * ticked, which is how the tests read the dialog's current selection.
     */
    private static List<String> rowTexts(ListView list, boolean checkedOnly) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!checkedOnly || ((CheckBox) list.getChildAt(i).findViewById(R.id.cbContent)).isChecked()) {
                texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitleContent)).getText().toString());
            }
        }
        return texts;
    }

    private static void choose(Dialog dialog, String title) {
        ListView list = (ListView) dialog.findViewById(R.id.lvContent);
        // The child index is used as the adapter position and the id, which assumes the list has
        // not scrolled, so that child 0 is position 0.
        int position = rowTexts(list, false).indexOf(title);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void tapNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Toolbar exposes no id for its navigation button, so the button is found as the
            // ImageButton whose drawable is the toolbar's navigation icon.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    private static String text(Settings settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingALanguageAndARegionReopensHomeWithThatRegionsVideos() {
        Settings settings = openSettingsFromHome();
        // Nothing has been chosen yet, so "en" is the code shown before any preference is written.
        assertEquals("en", text(settings, R.id.txtLanguageCode));

        Dialog languages = openDialog(settings, R.id.llContentLanguage, 5);
        assertEquals("Language", ((TextView) languages.findViewById(R.id.txtDialogTitle)).getText().toString());
        ListView languageList = (ListView) languages.findViewById(R.id.lvContent);
        assertEquals(Arrays.asList("English", "French", "German", "Spanish", "Hindi"), rowTexts(languageList, false));
        // Exactly one row is ticked, and it is the current language, which shows the dialog marks
        // the stored or default choice.
        assertEquals(Arrays.asList("English"), rowTexts(languageList, true));
        choose(languages, "French");
        // Choosing a row closes the dialog at once, with no confirm step, and stores the choice
        // and updates the label before returning.
        assertFalse(languages.isShowing());
        assertEquals("fr", prefs().getString("pref_language_code", null));
        assertEquals("fr", text(settings, R.id.txtLanguageCode));

        Dialog regions = openDialog(settings, R.id.llContentLocation, 6);
        assertEquals("Region", ((TextView) regions.findViewById(R.id.txtDialogTitle)).getText().toString());
        ListView regionList = (ListView) regions.findViewById(R.id.lvContent);
        assertEquals(Arrays.asList("United States", "United Kingdom", "India", "France", "Germany", "Spain"),
                rowTexts(regionList, false));
        assertEquals(Arrays.asList("United States"), rowTexts(regionList, true));
        choose(regions, "United Kingdom");
        assertFalse(regions.isShowing());
        // A region stores its code and its title under separate keys, and the label shows the
        // title rather than the code.
        assertEquals("GB", prefs().getString("pref_location_code", null));
        assertEquals("United Kingdom", prefs().getString("pref_location_title", null));
        assertEquals("United Kingdom", text(settings, R.id.txtContentLocation));

        // Up navigation after a change finishes Settings and starts Home with
        // FLAG_ACTIVITY_CLEAR_TOP, so the existing Home is cleared back to instead of another
        // being stacked.
        tapNavigation((Toolbar) settings.findViewById(R.id.toolbar_actionbar));
        assertTrue(settings.isFinishing());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Home.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Home reopened = Robolectric.buildActivity(Home.class, intent).setup().get();
        ViewPager pager = (ViewPager) reopened.findViewById(R.id.viewpager);
        // FragmentPagerAdapter hands back the fragment already attached for page 0, so this reads
        // the live first tab rather than a new one.
        Fragment first = (Fragment) ((FragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        TestSupport.waitUntil("GB's chart", () -> ((RecyclerView) first.getView().findViewById(R.id.videoList)).getChildCount() > 1);
        RecyclerView list = (RecyclerView) first.getView().findViewById(R.id.videoList);
        assertEquals("GB Chart 01", TestSupport.texts(list, R.id.imgTitle).get(0));
        // The adapter holds the eight GB chart videos plus one further item.
        assertEquals(8 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void safeSearchIsStoredShownAgainAndReopensHome() {
        Settings settings = openSettingsFromHome();
        Switch safeSearch = (Switch) settings.findViewById(R.id.switchSafeSearch);
        // The switch starts off when no safe-search preference is stored.
        assertFalse(safeSearch.isChecked());
        // setChecked fires the switch's listener, so the preference is written immediately: on
        // stores "strict" and off stores "none".
        safeSearch.setChecked(true);
        assertEquals("strict", prefs().getString("pref_safe_search", null));
        // Finishing by any route after a change starts Home, not only through up navigation.
        settings.finish();
        assertEquals(Home.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        Settings again = openSettingsFromHome();
        Switch shown = (Switch) again.findViewById(R.id.switchSafeSearch);
        // The second Settings reads the stored "strict" back into the switch.
        assertTrue(shown.isChecked());
        shown.setChecked(false);
        assertEquals("none", prefs().getString("pref_safe_search", null));
        again.finish();
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheListArrivesClosesTheProgressDialog() {
        // Built directly, without Home, because only the progress dialog's lifecycle matters here.
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        controller.get().findViewById(R.id.llContentLanguage).performClick();
        // The tap first shows a progress dialog while the language list is requested.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying the activity has to dismiss the progress dialog before the list arrives.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // The list's answer, had it still been awaited, would open its dialog by now.
        TestSupport.idleFor(1000);
        // No later dialog appeared, so the list's pending answer opened nothing after destroy.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelStoresNothingAndClosingUnchangedDoesNotReopenHome() {
        Settings settings = openSettingsFromHome();
        Dialog languages = openDialog(settings, R.id.llContentLanguage, 5);
        // Cancel closes the dialog and writes nothing, not even the default.
        languages.findViewById(R.id.btnCancel).performClick();
        assertFalse(languages.isShowing());
        assertFalse(prefs().contains("pref_language_code"));
        assertEquals("en", text(settings, R.id.txtLanguageCode));

        settings.finish();
        // With no setting changed, finishing starts no activity, unlike the change cases, where
        // Home is started.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
