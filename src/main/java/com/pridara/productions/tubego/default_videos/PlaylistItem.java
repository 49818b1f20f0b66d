/*
 * Shows a scrolling list of videos for the id passed in the launching intent, fetched 25 at a time
 * from the YouTube Data API through a shared Volley request queue. MODE "1" reads playlistItems
 * and builds rows straight from each answer. MODE "2" first searches the id as a channel for video
 * ids, then asks the videos endpoint for their details. A downward-scroll listener starts the next
 * page; the first answer with rows builds the adapter and later ones append to it.
 * NEXT_PAGE_TOKEN, lastPage, total_record and loading carry paging state between callbacks and
 * across recreation through the saved bundle.
 */
package com.pridara.productions.tubego.default_videos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pridara.productions.tubego.BaseActivity;
import com.pridara.productions.tubego.R;
import com.pridara.productions.tubego.TubePlaySingleton;
import com.pridara.productions.tubego.default_videos.adapter.RecyclerAdapter;
import com.pridara.productions.tubego.default_videos.model.VideoModel;
import com.pridara.productions.tubego.imageloaing.ImageCache;
import com.pridara.productions.tubego.imageloaing.ImageFetcher;
import com.pridara.productions.tubego.utils.AnalyticsHelper;
import com.pridara.productions.tubego.utils.LogUtils;
import com.pridara.productions.tubego.utils.Pref;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives toolbar menu clicks, but the share menu is only inflated and this listener only
 * attached when the pref_search_type preference equals playlist.
 */
public class PlaylistItem extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Static fields are shared by every instance of this screen, so a second open copy overwrites
     * the first one's id and total.
     */
    private static String PLAYLIST_ID = "";
    /**
     * Set from the intent, then used as the screen title and as the subject of the share intent.
     */
    private String PLAYLIST_TITLE = "";
    private ProgressBar progressBar;
    private RecyclerView videoList;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerAdapter playListAdapter;
    private Activity mActivity;
    private static String COME_FROM;
    /**
     * Holds only the rows parsed from the latest answer, or the restored list, never the whole
     * list; the adapter owns the accumulated rows, and that is what onSaveInstanceState stores.
     */
    private ArrayList<VideoModel> modelArrayList = null;
    /**
     * totalResults from the latest playlistItems or search answer; each answer compares it with
     * the adapter's row count to decide whether more pages remain, and it is also handed to every
     * new RecyclerAdapter.
     */
    private static int total_record = 0;
    private ImageFetcher mImageFetcher;
    /**
     * Zero means the next answer with rows replaces the adapter; any other value makes it append.
     * The scroll listener raises it on each downward scroll event while loading is true, so it
     * counts scroll events rather than pages.
     */
    private int lastPage = 0;
    private Toolbar mToolbar;
    /**
     * Starts empty, so the first request sends an empty pageToken; it becomes null once an answer
     * has no nextPageToken, which turns loading off and stops paging.
     */
    private String NEXT_PAGE_TOKEN = "";
    private Bundle savedInBundle = null;
    private ImageView emptyView;
    /**
     * True means another page may be requested. The scroll listener sets it false before it starts
     * a request, so one request runs per page, and the answer or error handler decides whether it
     * goes back to true.
     */
    private boolean loading = true;
    /**
     * Filled by the scroll listener from the layout manager on each downward scroll and only read
     * there.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Chooses the fetch path: "1" for playlist items, "2" for the channel search followed by video
     * details; any other value starts no request at all.
     */
    private String MODE = "";
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;
    /**
     * Keeps only the most recently queued request, so onDestroy can cancel just that one; in MODE
     * 2 the details request replaces the search request here once the search answer has arrived.
     */
    private StringRequest mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_item);
        // Allow network and disk access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mActivity = this;

        mToolbar = getActionBarToolbar();

        // getExtras() must not be null and must hold MODE, because MODE.equals is called on the
        // value without a null check further down.
        MODE = getIntent().getExtras().getString("MODE");
        // The same id is sent as playlistId in MODE 1, as channelId in MODE 2, and put into the
        // share link.
        PLAYLIST_ID = getIntent().getExtras().getString("PLAYLIST_ID");
        PLAYLIST_TITLE = getIntent().getExtras().getString("PLAYLIST_TITLE");

        mActivity.setTitle(PLAYLIST_TITLE);
        // Google Analytics
        AnalyticsHelper.sendScreenView(getString(R.string.search_video_list));

        //Compute the height and determine the maxImage size to be passed to
        //ImageFetch class .
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // Takes the longer screen side and halves it on the next line, so a 1080 by 1920 display
        // gives 1920 and then 960, the size handed to ImageFetcher.
        int maxImageSize = (height > width) ? height : width;
        maxImageSize = maxImageSize / 2;

        // LRU Cache settings
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory


        // The one fetcher built here is handed to every RecyclerAdapter made below, so they all
        // share the cache that is registered through the fragment manager.
        mImageFetcher = new ImageFetcher(this, maxImageSize);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);


        //Set your navigation icon here
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Back arrow in the toolbar closes this screen instead of going up a level.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaylistItem.this.finish();
            }
        });

        videoList = (RecyclerView) findViewById(R.id.videoList);
        emptyView = (ImageView) findViewById(R.id.emptyView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // After recreation, the stored list, page token, page count, total and loading flag are
        // restored instead of fetching again. Without a stored list (the first answer had not
        // come) the list is fetched.
        savedInBundle = savedInstanceState;
        if (savedInBundle != null && savedInBundle.containsKey("ARRAY_LIST")) {
            modelArrayList = (ArrayList<VideoModel>) savedInBundle.getSerializable("ARRAY_LIST");
            NEXT_PAGE_TOKEN = savedInBundle.getString("NEXT_PAGE_TOKEN");
            lastPage = savedInBundle.getInt("PAGE_NO");
            total_record = savedInBundle.getInt("total_record");
            loading = savedInstanceState.getBoolean("LOADING");

            if (modelArrayList != null && modelArrayList.size() > 0) {

                // Rebuilds the adapter from the restored rows using the restored total_record, so
                // the paging check after the next answer compares against the same total as before
                // recreation.
                if (lastPage == 0) {
                    playListAdapter = new RecyclerAdapter(mActivity, modelArrayList, total_record, mImageFetcher);
                    videoList.setAdapter(playListAdapter);
                } else {
                    if (playListAdapter == null) {
                        playListAdapter = new RecyclerAdapter(mActivity, modelArrayList, total_record, mImageFetcher);
                        videoList.setAdapter(playListAdapter);
                    } else {
                        playListAdapter.addAll(modelArrayList);
                    }
                }

                videoList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            } else {
                videoList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {

            // Reached when there is no saved list, so lastPage is still 0 and NEXT_PAGE_TOKEN
            // still empty: the first page is requested and its answer builds a new adapter.
            if (MODE.equals("1")) {
                getPlayVideoList();
            } else if (MODE.equals("2")) {
                try {
                    getContentIDs();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // The layout manager is attached after the adapter; the scroll listener reads counts from
        // this same instance, so both must stay the same object.
        mLinearLayoutManager = new LinearLayoutManager(mActivity);
        videoList.setLayoutManager(mLinearLayoutManager);

        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Positive dy means the content moved up, that is, the user scrolled toward the
                // end; upward scrolling never triggers a fetch.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLinearLayoutManager.getChildCount();
                    totalItemCount = mLinearLayoutManager.getItemCount();
                    pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Raised on every downward scroll event while loading is true, before the
                        // end check, so any scroll after the first page makes the next answer
                        // append.
                        lastPage++;
                        // Fires when the last row is on screen: with 25 rows, the first visible at
                        // position 20 and 5 visible, 5 + 20 = 25 meets 25 and the next page is
                        // requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request starts, so further scroll events do
                            // nothing until the answer or error handler sets loading again.
                            loading = false;
                            if (MODE.equals("1")) {
                                getPlayVideoList();
                            } else if (MODE.equals("2")) {
                                try {
                                    getContentIDs();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });


        // Initiate a generic request to load the interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        adRequest = new AdRequest.Builder().build();
        // The ad starts loading in onCreate; the listener below shows it as soon as loading ends,
        // without any user action.
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    /**
     * Shows the interstitial only once it has finished loading; calling this earlier does nothing.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onResume() {
        // Lets image work run again after onPause told the fetcher to cut its tasks short.
        mImageFetcher.setExitTasksEarly(false);
        super.onResume();
    }

    @Override
    public void onPause() {
        // While paused, image tasks exit early and the cache is flushed before the activity
        // pauses.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The cache is closed and then cleared when the screen is destroyed, and an answer still
        // on its way is dropped.
        mImageFetcher.closeCache();
        mImageFetcher.clearCache();
        // Only the last queued request is cancelled; in MODE 2 an already answered search request
        // is no longer held here.
        if (mRequest != null) mRequest.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        // The preference falls back to video when unset, in which case no share menu is shown.
        String mSearchType = Pref.getValue(mActivity, "pref_search_type", "video");

        if (mSearchType.equals("playlist")) {
            Toolbar toolbar = getActionBarToolbar();
            // The menu is inflated into the toolbar itself, and clicks go to onMenuItemClick below
            // rather than onOptionsItemSelected.
            toolbar.inflateMenu(R.menu.share);
            toolbar.setOnMenuItemClickListener(this);
        }

        // Returning true keeps the options menu shown even when nothing was inflated.
        return true;
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_share:
                // Builds a playlist link with PLAYLIST_ID as the list parameter; in MODE 2 that id
                // is the channel id, and it is placed in the link unchanged.
                String url = String.format("http://www.youtube.com/playlist?list=%s", PLAYLIST_ID);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, PLAYLIST_TITLE);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                // A chooser is shown, so the user picks the receiving app every time rather than a
                // remembered default.
                startActivity(Intent.createChooser(sendIntent, this.getString(R.string.share_via)));
                return true;
            default:
                // Any other item is passed to the activity's normal options handling.
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved only when it is non-empty. On restore, a missing list is fetched
        // again.
        if (playListAdapter != null && playListAdapter.getArrayList().size() > 0) {
            // Saves the adapter's list, which holds every row shown so far, not modelArrayList,
            // which holds only the last answer's rows.
            outState.putSerializable("ARRAY_LIST", playListAdapter.getArrayList());
        }
        outState.putString("NEXT_PAGE_TOKEN", NEXT_PAGE_TOKEN);
        outState.putInt("PAGE_NO", lastPage);
        // An answer on its way is dropped with this screen, so the restored one may fetch again
        // while pages remain.
        outState.putBoolean("LOADING", NEXT_PAGE_TOKEN != null && playListAdapter != null
                && total_record != playListAdapter.getArrayList().size());
        outState.putInt("total_record", total_record);
    }

    private void getPlayVideoList() {

        // Asks for 25 items per page from the playlist at the current page token; the fields
        // parameter trims the answer to items, nextPageToken and pageInfo.
        String URL = String.format("https://www.googleapis.com/youtube/v3/playlistItems?part=contentDetails,snippet&maxResults=%s&playlistId=%s&pageToken=%s&fields=items,nextPageToken,pageInfo&key=YOUR_API_KEY", "25", PLAYLIST_ID, NEXT_PAGE_TOKEN, Pref.getValue(mActivity, "pref_safe_search", getString(R.string.moderate)));
        // Each one-element array gives the anonymous listener a final handle it can still assign
        // to; every call makes fresh arrays, so requests do not share them.
        final JSONObject[] jsonObjectMain = new JSONObject[1], jsonObjectPageInfo = new JSONObject[1];
        final JSONArray[] jsonArrayItems = new JSONArray[1];
        final JSONObject[] jsonObjectSnippet = new JSONObject[1], jsonContentDetails = new JSONObject[1];
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only this answer's items are added below.
                            modelArrayList = new ArrayList<VideoModel>();
                            jsonObjectMain[0] = new JSONObject(response);
                            // A response without nextPageToken is the last page: the token becomes
                            // null and paging ends.
                            NEXT_PAGE_TOKEN = jsonObjectMain[0].optString("nextPageToken", null);
                            if (jsonObjectMain[0].has("pageInfo")) {
                                jsonObjectMain[0].getString("pageInfo");
                                jsonObjectPageInfo[0] = jsonObjectMain[0].getJSONObject("pageInfo");
                                // Every answer overwrites total_record, so the paging check below
                                // always uses the newest totalResults.
                                total_record = jsonObjectPageInfo[0].getInt("totalResults");
                                // A totalResults of 0 shows the empty view and adds no rows, so
                                // the adapter below is left as it was.
                                if (total_record > 0) {
                                    if (jsonObjectMain[0].has("items")) {
                                        jsonObjectMain[0].getString("items");
                                        jsonArrayItems[0] = jsonObjectMain[0].getJSONArray("items");
                                        modelArrayList = new ArrayList<VideoModel>();
                                        int numberOfItemsInResp = jsonArrayItems[0].length();
                                        for (int i = 0; i < numberOfItemsInResp; i++) {
                                            JSONObject mJSONJsonObjectItem = jsonArrayItems[0].getJSONObject(i);
                                            VideoModel mVideoModel = new VideoModel();
                                            // Each snippet field is read with getString, so one
                                            // item missing channelId, channelTitle, title or
                                            // description throws, and the whole page falls to the
                                            // catch block.
                                            if (mJSONJsonObjectItem.has("snippet")) {
                                                jsonObjectSnippet[0] = mJSONJsonObjectItem.getJSONObject("snippet");
                                                mVideoModel.channelId = jsonObjectSnippet[0].getString("channelId");
                                                mVideoModel.mChannelTitle = jsonObjectSnippet[0].getString("channelTitle");
                                                mVideoModel.mTitle = jsonObjectSnippet[0].getString("title");
                                                mVideoModel.mDescription = jsonObjectSnippet[0].getString("description");

                                                // Each thumbnail size is set only when the answer
                                                // contains it; sizes that are absent keep the
                                                // model's default value.
                                                if (jsonObjectSnippet[0].has("thumbnails")) {
                                                    JSONObject mThumbnailsObject = jsonObjectSnippet[0].getJSONObject("thumbnails");
                                                    if (mThumbnailsObject.has("default")) {
                                                        mVideoModel.mImage_default = mThumbnailsObject.getJSONObject("default").getString("url");
                                                    }
                                                    if (mThumbnailsObject.has("medium")) {
                                                        mVideoModel.mImage_medium = mThumbnailsObject.getJSONObject("medium").getString("url");
                                                    }
                                                    if (mThumbnailsObject.has("high")) {
                                                        mVideoModel.mImage_high = mThumbnailsObject.getJSONObject("high").getString("url");
                                                    }
                                                    if (mThumbnailsObject.has("standard")) {
                                                        mVideoModel.mImage_standard = mThumbnailsObject.getJSONObject("standard").getString("url");
                                                    }
                                                    if (mThumbnailsObject.has("maxres")) {
                                                        mVideoModel.mImage_maxres = mThumbnailsObject.getJSONObject("maxres").getString("url");
                                                    }
                                                }
                                            }
                                            // The video id comes from contentDetails; an item
                                            // without contentDetails is still added, with no video
                                            // id.
                                            if (mJSONJsonObjectItem.has("contentDetails")) {
                                                jsonContentDetails[0] = mJSONJsonObjectItem.getJSONObject("contentDetails");
                                                mVideoModel.mVideoID = jsonContentDetails[0].getString("videoId");
                                            }
                                            modelArrayList.add(mVideoModel);
                                        }
                                    }
                                    // The list is made visible whenever totalResults is positive,
                                    // even if the answer had no items array.
                                    videoList.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    videoList.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                            // When this answer produced no rows, the adapter, loading and lastPage
                            // are all left untouched.
                            if (modelArrayList != null && modelArrayList.size() > 0) {
                                // On the first page a new adapter replaces whatever was set; on
                                // later pages the rows are appended to the existing adapter.
                                if (lastPage == 0) {
                                    if (modelArrayList != null && modelArrayList.size() > 0) {
                                        playListAdapter = new RecyclerAdapter(mActivity, modelArrayList, total_record, mImageFetcher);
                                        videoList.setAdapter(playListAdapter);
                                    }
                                } else {
                                    playListAdapter.addAll(modelArrayList);
                                }

                                // Paging continues until the adapter holds totalResults items or
                                // the last page has come. For example, a total of 60 is reached
                                // after pages of 25, 25 and 10, and loading then stays false.
                                if (total_record == playListAdapter.getArrayList().size() || NEXT_PAGE_TOKEN == null) {
                                    loading = false;
                                } else {
                                    loading = true;
                                }
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rows already shown stay; a later scroll fetches again unless the
                            // last page has come.
                            if (lastPage == 0) {
                                videoList.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            loading = NEXT_PAGE_TOKEN != null;
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is only logged; the handler then decides between the empty view and
                // keeping the rows already shown.
                LogUtils.LOGD("error==>", error + "");
                // Rows already shown stay, and the next scroll asks for the same page again.
                if (lastPage == 0) {
                    videoList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                loading = NEXT_PAGE_TOKEN != null;
            }
        });

        // 15000 ms timeout, zero retries and a backoff multiplier of 1.0: a slow answer goes to
        // onErrorResponse after a single try.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));

        // Adding request to request queue
        mRequest = stringRequest;
        // Queued on the shared singleton queue under the tag music; mRequest keeps a handle so
        // onDestroy can cancel it.
        TubePlaySingleton.getInstance(mActivity).addToRequestQueue(stringRequest, "music");
    }


    /**
     * Second stage of MODE 2. ids is the list built by getContentIDs, with each id followed by a
     * comma, so two ids a and b arrive as a,b,. Language and region come from preferences,
     * defaulting to en and US.
     */
    private void getVideoList(String ids) {

        String URL = String.format("https://www.googleapis.com/youtube/v3/videos?part=snippet,statistics,contentDetails&id=%s&hl=%s&regionCode=%s&items(id,localizations,snippet,statistics)&key=YOUR_API_KEY"
                , ids, Pref.getValue(mActivity, "pref_language_code", "en"), Pref.getValue(mActivity, "pref_location_code", "US"));

        final JSONObject[] jsonObjectMain = new JSONObject[1], jsonObjectPageInfo = new JSONObject[1];
        final JSONArray[] jsonArrayItems = new JSONArray[1];
        final JSONObject[] jsonObjectSnippet = new JSONObject[1], jsonContentDetails = new JSONObject[1];

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only this answer's items are added below.
                            modelArrayList = new ArrayList<VideoModel>();
                            jsonObjectMain[0] = new JSONObject(response);
                            // Only overwritten when this answer carries a token; otherwise the
                            // token set by the search stage stays in place for the next page.
                            if (jsonObjectMain[0].has("nextPageToken")) {
                                NEXT_PAGE_TOKEN = jsonObjectMain[0].getString("nextPageToken");
                            }
                            if (jsonObjectMain[0].has("pageInfo")) {
                                jsonObjectMain[0].getString("pageInfo");
                                jsonObjectPageInfo[0] = jsonObjectMain[0].getJSONObject("pageInfo");
                                // total_record keeps the channel's total from getContentIDs;
                                // this page's totalResults only counts the ids asked for.
                                int page_total = jsonObjectPageInfo[0].getInt("totalResults");
                                if (page_total > 0) {
                                    if (jsonObjectMain[0].has("items")) {
                                        jsonObjectMain[0].getString("items");
                                        jsonArrayItems[0] = jsonObjectMain[0].getJSONArray("items");
                                        modelArrayList = new ArrayList<VideoModel>();
                                        int numberOfItemsInResp = jsonArrayItems[0].length();
                                        for (int i = 0; i < numberOfItemsInResp; i++) {
                                            JSONObject mJSONJsonObjectItem = jsonArrayItems[0].getJSONObject(i);
                                            VideoModel mVideoModel = new VideoModel();
                                            // Each item's own id becomes the video id, and
                                            // getString throws if it is missing, which sends the
                                            // whole page to the catch block.
                                            mVideoModel.mVideoID = mJSONJsonObjectItem.getString("id");
                                            if (mJSONJsonObjectItem.has("snippet")) {
                                                jsonObjectSnippet[0] = mJSONJsonObjectItem.getJSONObject("snippet");
                                                mVideoModel.channelId = jsonObjectSnippet[0].getString("channelId");
                                                mVideoModel.mChannelTitle = jsonObjectSnippet[0].getString("channelTitle");
                                                mVideoModel.mTitle = jsonObjectSnippet[0].getString("title");
                                                mVideoModel.mDescription = jsonObjectSnippet[0].getString("description");

                                                if (jsonObjectSnippet[0].has("thumbnails")) {
                                                    JSONObject mThumbnailsObject = jsonObjectSnippet[0].getJSONObject("thumbnails");
                                                    if (mThumbnailsObject.has("default")) {
                                                        mVideoModel.mImage_default = mThumbnailsObject.getJSONObject("default").getString("url");
                                                    }
                                                    if (mThumbnailsObject.has("medium")) {
                                                        mVideoModel.mImage_medium = mThumbnailsObject.getJSONObject("medium").getString("url");
                                                    }
                                                    if (mThumbnailsObject.has("high")) {
                                                        mVideoModel.mImage_high = mThumbnailsObject.getJSONObject("high").getString("url");
                                                    }
                                                    if (mThumbnailsObject.has("standard")) {
                                                        mVideoModel.mImage_standard = mThumbnailsObject.getJSONObject("standard").getString("url");
                                                    }
                                                    if (mThumbnailsObject.has("maxres")) {
                                                        mVideoModel.mImage_maxres = mThumbnailsObject.getJSONObject("maxres").getString("url");
                                                    }
                                                }
                                            }
                                            if (mJSONJsonObjectItem.has("contentDetails")) {
                                                jsonContentDetails[0] = mJSONJsonObjectItem.getJSONObject("contentDetails");
                                                // Strips the ISO 8601 duration prefix, so PT4M13S is
                                                // stored as 4M13S.
                                                mVideoModel.duration = jsonContentDetails[0].getString("duration").replace("PT", "");
                                            }
                                            modelArrayList.add(mVideoModel);
                                        }
                                    }
                                    videoList.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    videoList.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                            // Same replace-or-append and paging rule as the playlist path.
                            if (modelArrayList != null && modelArrayList.size() > 0) {
                                if (lastPage == 0) {
                                    if (modelArrayList != null && modelArrayList.size() > 0) {
                                        // total_record here is the channel total from the search
                                        // stage, so the check below compares all rows shown
                                        // against the search count.
                                        playListAdapter = new RecyclerAdapter(mActivity, modelArrayList, total_record, mImageFetcher);
                                        videoList.setAdapter(playListAdapter);
                                    }
                                } else {
                                    playListAdapter.addAll(modelArrayList);
                                }
                                // For example, a search total of 60 with pages of 25, 25 and 10
                                // reaches 60 rows on the third answer and loading stays false.
                                if (total_record == playListAdapter.getArrayList().size() || NEXT_PAGE_TOKEN == null) {
                                    loading = false;
                                } else {
                                    loading = true;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rows already shown stay. The search stage has moved the token past
                            // this page, so paging does not go on.
                            if (lastPage == 0) {
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                videoList.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD("error==>", error + "");
                // As above: rows already shown stay.
                if (lastPage == 0) {
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    videoList.setVisibility(View.GONE);
                }
            }
        });

        // Same single-try, 15 second policy as the other requests; setShouldCache(false) below
        // keeps Volley from storing this answer in its response cache.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        // Cache
        stringRequest.setShouldCache(false);
        // Adding request to request queue
        mRequest = stringRequest;
        // Queued under the tag video_detail, and it replaces the search request as the one held in
        // mRequest.
        TubePlaySingleton.getInstance(mActivity).addToRequestQueue(stringRequest, "video_detail");
    }

    /**
     * First stage of MODE 2. It searches the channel PLAYLIST_ID for videos, 25 per page at the
     * current token, with safeSearch taken from preferences, and passes the gathered ids to
     * getVideoList.
     */
    private void getContentIDs() throws UnsupportedEncodingException {

        String URL = String.format("https://www.googleapis.com/youtube/v3/search?part=snippet&maxResults=%s&channelId=%s&pageToken=%s&safeSearch=%s&type=video&fields=items(etag,id/videoId),nextPageToken,pageInfo/totalResults&key=YOUR_API_KEY", "25", PLAYLIST_ID, NEXT_PAGE_TOKEN, Pref.getValue(mActivity, "pref_safe_search", getString(R.string.moderate)));

        final JSONObject[] jsonObjectMain = new JSONObject[1], jsonObjectPageInfo = new JSONObject[1];
        final JSONArray[] jsonArrayItems = new JSONArray[1];
        final JSONObject[] jsonContentDetails = new JSONObject[1];

        String tag_json_obj = "search";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Each video id is appended followed by a comma, so three ids come out
                            // as a,b,c, and no ids leave the string empty.
                            String mContentIDs = "";
                            jsonObjectMain[0] = new JSONObject(response);
                            // The last page has no nextPageToken: the token becomes null and
                            // paging ends.
                            NEXT_PAGE_TOKEN = jsonObjectMain[0].optString("nextPageToken", null);
                            if (jsonObjectMain[0].has("pageInfo")) {
                                jsonObjectMain[0].getString("pageInfo");
                                jsonObjectPageInfo[0] = jsonObjectMain[0].getJSONObject("pageInfo");
                                // Set here and left unchanged by getVideoList, so it stays the
                                // search total that the paging check in getVideoList relies on.
                                total_record = jsonObjectPageInfo[0].getInt("totalResults");
                                if (total_record > 0) {
                                    if (jsonObjectMain[0].has("items")) {
                                        jsonObjectMain[0].getString("items");
                                        jsonArrayItems[0] = jsonObjectMain[0].getJSONArray("items");
                                        int numberOfItemsInResp = jsonArrayItems[0].length();
                                        for (int i = 0; i < numberOfItemsInResp; i++) {
                                            JSONObject mJSONJsonObjectItem = jsonArrayItems[0].getJSONObject(i);
                                            // Items without an id object are skipped, so fewer ids
                                            // than items can be sent on.
                                            if (mJSONJsonObjectItem.has("id")) {
                                                jsonContentDetails[0] = mJSONJsonObjectItem.getJSONObject("id");
                                                mContentIDs = mContentIDs + jsonContentDetails[0].getString("videoId") + ",";
                                            }
                                        }
                                    }
                                }
                            }

                            // Called after every answer that parsed, even when the loop added no
                            // ids; rows and paging state are then handled in getVideoList.
                            getVideoList(mContentIDs);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rows already shown stay; a later scroll fetches again unless the
                            // last page has come.
                            if (lastPage == 0) {
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                videoList.setVisibility(View.GONE);
                            }
                            loading = NEXT_PAGE_TOKEN != null;
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD("error==>", error + "");
                // Rows already shown stay, and the next scroll asks for the same page again.
                if (lastPage == 0) {
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    videoList.setVisibility(View.GONE);
                }
                loading = NEXT_PAGE_TOKEN != null;
            }
        });

        // Same 15 second, zero-retry policy as the other two requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        // Cache
        stringRequest.setShouldCache(false);

        // Adding request to request queue
        mRequest = stringRequest;
        // Queued under the tag search; getVideoList later replaces mRequest with the details
        // request.
        TubePlaySingleton.getInstance(mActivity).addToRequestQueue(stringRequest, tag_json_obj);
    }


}
