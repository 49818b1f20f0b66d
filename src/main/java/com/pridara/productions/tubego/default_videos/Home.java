/*
 * Hosts six video-category fragments in a ViewPager with matching tabs, owns the ImageFetcher that
 * fragments get through getImageFetcher, and shows interstitial ads. At start a FlyMob
 * interstitial loads and shows itself when ready; if it fails, callAdMob attaches a listener that
 * shows the AdMob interstitial once it loads. Pressing back reloads the AdMob ad with that same
 * show-on-load listener. The toolbar menu opens search or settings, and the fetcher's early-exit
 * flag and cache follow the pause and resume cycle.
 */
package com.pridara.productions.tubego.default_videos;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.AppEventsLogger;
import com.flymob.sdk.common.ads.FailResponse;
import com.flymob.sdk.common.ads.interstitial.FlyMobInterstitial;
import com.flymob.sdk.common.ads.interstitial.IFlyMobInterstitialListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pridara.productions.tubego.BaseActivity;
import com.pridara.productions.tubego.R;
import com.pridara.productions.tubego.imageloaing.ImageCache;
import com.pridara.productions.tubego.imageloaing.ImageFetcher;
import com.pridara.productions.tubego.utils.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu is inflated into the toolbar, so its clicks come to onMenuItemClick through this
 * interface rather than through onOptionsItemSelected.
 */
public class Home extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private ViewPager mViewPager;
    public Toolbar mToolbar;
    public TabLayout tabLayout;
    private Menu menu=null;
    private ImageFetcher mImageFetcher;

    /**
     * Released and set to null in onDestroy.
     */
    FlyMobInterstitial mFlyMobInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
        // The listener must be attached in initInterstitial before load, so the loaded callback
        // can show the ad.
        initInterstitial();
        mFlyMobInterstitial.load();
        // The AdMob ad loads now, but nothing shows it until callAdMob or the back key attaches a
        // listener.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitial.loadAd(adRequest);

        mToolbar = getActionBarToolbar();
        setTitle(getString(R.string.lbl_home));

        mViewPager= (ViewPager)findViewById(R.id.viewpager);
        setupViewPager(mViewPager);

        //Analytic view
        AnalyticsHelper.sendScreenView(getString(R.string.default_video_list));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Half of the longer screen side goes to the fetcher, e.g. a 1080x1920 display gives 960.
        int longest = (height > width ? height : width) / 2;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(this, longest);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.spacing_micro));
        mViewPager.setPageMarginDrawable(R.drawable.page_margin);
        // Keeps one page on each side of the current tab alive.
        mViewPager.setOffscreenPageLimit(1);


        tabLayout= (TabLayout) findViewById(R.id.tabs);
        assert tabLayout != null;
        tabLayout.setupWithViewPager(mViewPager);
        // Tab positions follow the order of addFrag calls in setupViewPager, so reordering the
        // fragments means updating this switch as well.
        tabLayout.setOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        mToolbar.setTitle(tab.getText());
                        mViewPager.setCurrentItem(tab.getPosition());

                        // Each position sends the matching screen name; any position past 5 sends
                        // nothing.
                        switch (tab.getPosition()) {
                            case 0:
                                AnalyticsHelper.sendScreenView(getString(R.string.default_video_list));
                                break;
                            case 1:
                                AnalyticsHelper.sendScreenView(getString(R.string.default_music_list));
                                break;
                            case 2:
                                AnalyticsHelper.sendScreenView(getString(R.string.default_sports_list));
                                break;
                            case 3:
                                AnalyticsHelper.sendScreenView(getString(R.string.default_game_list));
                                break;
                            case 4:
                                AnalyticsHelper.sendScreenView(getString(R.string.default_education_list));
                                break;
                            case 5:
                                AnalyticsHelper.sendScreenView(getString(R.string.default_all_category_list));
                                break;

                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });


    }

    InterstitialAd interstitial;

    /**
     * Does nothing if the ad has not loaded yet.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
        interstitial.show();
            System.out.println("Now is AdMob shown");
    }
    }
    public void callAdMob() {

            System.out.println("Now is callAdMob()");
        // Replaces any listener set before, including the one set by the back key.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
                System.out.println("Now is AdMob loaded");
            }
        });
    }

    private void initInterstitial() {
        mFlyMobInterstitial = new FlyMobInterstitial(Home.this, 813536);
        // A loaded ad is shown at once; a failed load falls back to AdMob through callAdMob.
        mFlyMobInterstitial.addListener(new IFlyMobInterstitialListener() {
            @Override
            public void loaded(FlyMobInterstitial interstitial) {
                System.out.println("Now is FlyMob loaded");
                if (mFlyMobInterstitial.isLoaded()) {
                    mFlyMobInterstitial.show();
                }
            }

            @Override
            public void failed(FlyMobInterstitial interstitial, FailResponse failResponse) {

                System.out.println("Now is FlyMob failed " + failResponse.getResponseString());
                callAdMob();
            }

            @Override
            public void shown(FlyMobInterstitial interstitial) {
                System.out.println("Now is FlyMob shown");
            }

            @Override
            public void clicked(FlyMobInterstitial interstitial) {
                System.out.println("Now is FlyMob clicked");
            }

            @Override
            public void closed(FlyMobInterstitial interstitial) {
                System.out.println("Now is FlyMob closed");
            }

            @Override
            public void expired(FlyMobInterstitial interstitial) {
                System.out.println("Now is FlyMob expired");
            }
        });
    }
    @Override
    public void onDestroy() {
        // Both the FlyMob release and closeCache run inside this check; the field is then set to
        // null, so a second call skips them.
        if (mFlyMobInterstitial != null) {
            mFlyMobInterstitial.onDestroy();
            mFlyMobInterstitial = null;
            mImageFetcher.closeCache();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each back press builds a fresh AdMob request and shows the ad when it loads.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                interstitial.loadAd(adRequest);
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        displayInterstitial();
                        System.out.println("Now is AdMob loaded");
                    }
                });

            } catch (Exception ex)
            {
            }
        }
        // The key still goes to the superclass, so default back handling goes ahead whether or not
        // an ad appears.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fragments such as GamingFrament read this in onActivityCreated to pass to their adapters.
     */
    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    @Override
    public void onResume() {
        // The flag is true only between onPause and the next onResume.
        mImageFetcher.setExitTasksEarly(false);
        super.onResume();
    }

    @Override
    public void onPause() {
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Kept in a field for later access.
        this.menu=menu;
        final Toolbar toolbar=getActionBarToolbar();
        // Inflate the menu into the toolbar.
        toolbar.inflateMenu(R.menu.videoitem_list);
        // Clicks on the inflated items arrive at onMenuItemClick below.
        toolbar.setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
// Handle item selection
        switch (menuItem.getItemId()) {
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(Home.this, Settings.class);
                startActivity(intent);
                return true;
            default:
                // Returning false leaves unknown items to default handling.
                return false;

        }
    }


    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order here sets each tab's position and title.
        adapter.addFrag(new DefaultListFragment(), getString(R.string.lbl_home));
        adapter.addFrag(new MusicFragment(), "Music");
        adapter.addFrag(new NewsFragment(), "Sports");
        adapter.addFrag(new GamingFrament(), "Gaming");
        adapter.addFrag(new EducationFragemnt(), "Education");
        adapter.addFrag(new AllCategories(), getString(R.string.lbl_all_categories));
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps fragments and titles in two parallel lists; addFrag adds to both, so index i in each
     * refers to the same tab. TabLayout reads its labels from getPageTitle through
     * setupWithViewPager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

}
