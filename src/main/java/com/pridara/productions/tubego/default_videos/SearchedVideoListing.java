/*
 * Shows search results for a query from the launching intent as a paged list of videos, channels
 * or playlists, fetched from the YouTube Data API with Volley. Each page takes two requests.
 * getContentIDs searches for one page of ids of the type stored in preferences. Its answer hands
 * the comma-joined ids to getVideoList, getChannelList or getPlayList, which fetch details, turn
 * them into PlayListModel rows, and either build a new PlayListAdapter or append to the current
 * one. NEXT_PAGE_TOKEN, total_record, lastPage and loading link the scroll listener, the
 * responses, the filter menu and the saved instance state; the scroll listener only starts a new
 * search while loading is true.
 */
package com.pridara.productions.tubego.default_videos;

import android.app.Activity;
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
import com.pridara.productions.tubego.default_videos.adapter.PlayListAdapter;
import com.pridara.productions.tubego.default_videos.model.PlayListModel;
import com.pridara.productions.tubego.imageloaing.ImageCache;
import com.pridara.productions.tubego.imageloaing.ImageFetcher;
import com.pridara.productions.tubego.utils.AnalyticsHelper;
import com.pridara.productions.tubego.utils.LogUtils;
import com.pridara.productions.tubego.utils.Pref;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own toolbar menu listener, so the filter choices in onMenuItemClick can
 * change the result type and restart the search.
 */
public class SearchedVideoListing extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    /**
     * Name of the disk cache directory given to ImageCacheParams for thumbnail caching.
     */
    private static final String IMAGE_CACHE_DIR = "images";
    /**
     * Initial timeout in milliseconds for every request here; with zero retries and a multiplier
     * of 1.0 in DefaultRetryPolicy, each request gets one attempt of 15 seconds.
     */
    private static final int SOCKET_TIMEOUT = 15000;
    /**
     * Playlist detail template; the format arguments, in order, are the language code and the
     * comma-joined playlist ids.
     */
    private static final String PLAY_LIST_DETAIL_URL = "https://www.googleapis.com/youtube/v3/playlists?part=contentDetails,snippet&hl=%s&id=%s&maxResults=25&fields=items,nextPageToken,pageInfo&key=YOUR_API_KEY";
    /**
     * Channel detail template; the format arguments, in order, are the language code and the
     * comma-joined channel ids.
     */
    private static final String CHANNEL_URL = "https://www.googleapis.com/youtube/v3/channels?part=statistics,contentDetails,snippet&hl=%s&id=%s&fields=items,pageInfo&key=YOUR_API_KEY";
    /**
     * Video detail template; unlike the other two, the ids come first, then the language code,
     * then the region code.
     */
    private static final String GET_ALL_VIDEO_DETAIL_URL = "https://www.googleapis.com/youtube/v3/videos?part=snippet,statistics,contentDetails&id=%s&hl=%s&regionCode=%s&items(id,localizations,snippet,statistics)&key=YOUR_API_KEY";
    /**
     * Search template; the format arguments, in order, are the URL-encoded query, the page token,
     * relevance language, region, safe search level and result type, and maxResults caps one page
     * at 25 ids.
     */
    private static final String SEARCH_VIDEOS_URL = "https://www.googleapis.com/youtube/v3/search?part=snippet&q=%s&pageToken=%s&relevanceLanguage=%s&regionCode=%s&safeSearch=%s&type=%s&maxResults=25&fields=items/id,nextPageToken,pageInfo&key=YOUR_API_KEY";

    /**
     * QUERY is static, so every instance of this screen shares it; onCreate overwrites it from the
     * intent on each create, restores included.
     */
    private static String CATEGORY_ID="",QUERY="";
    private Toolbar mToolbar;
    private ImageView emptyView;
    private ProgressBar progressBar;
    private Activity mActivity;
    private RecyclerView videoList;
    private LinearLayoutManager mLinearLayoutManager;
    private ImageFetcher mImageFetcher;
    /**
     * totalResults from the latest search answer. Detail answers use it to choose between rows and
     * the empty image, compare it with the adapter size to stop paging, and pass it to each new
     * adapter.
     */
    private int total_record=0;
    /**
     * Rows from the latest answer, or the saved list on restore. Each detail answer replaces it
     * with a new list before parsing, so rows pile up in the adapter, not here.
     */
    private ArrayList<PlayListModel> playListModelArrayList=null;
    private PlayListAdapter playListAdapter;
    private Bundle savedInBundle=null;
    /**
     * Layout positions read on each downward scroll; only the scroll listener uses them.
     */
    int visibleItemCount,totalItemCount,pastVisiblesItems;

    /**
     * Gate for infinite scroll. While false, scrolling never starts another search request. Each
     * detail response sets it again until the adapter holds the reported total.
     */
    private boolean loading = true;
    /**
     * Zero makes the next detail answer build a new adapter; any other value makes it append. The
     * scroll listener adds one on every downward scroll event while loading is true, and a filter
     * change sets it back to zero.
     */
    private int lastPage=0;
    /**
     * Paging cursor from the last response. It is sent as pageToken, is null once the last page
     * has come and is reset to empty whenever the filter changes.
     */
    private String NEXT_PAGE_TOKEN="";
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;
    /**
     * The request on its way, if any, dropped when the filter changes or the screen goes.
     */
    private StringRequest mRequest;

    /**
     * The order of steps matters. QUERY must be read before any search. The layout manager must be
     * attached before the scroll listener reads it. mImageFetcher must exist before an adapter is
     * built with it on the restore path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The main thread policy is replaced with one that permits every operation, and this
        // happens before super.onCreate runs.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        mActivity=this;
        setContentView(R.layout.activity_searched_video_listing);
        mToolbar = getActionBarToolbar();
        // The intent must carry extras holding QUERY; if QUERY is null, URLEncoder.encode in
        // getContentIDs would throw.
        QUERY = getIntent().getExtras().getString("QUERY");
        AnalyticsHelper.sendScreenView(getString(R.string.search_video_list));

        // Screen size in pixels, used only to size the image fetcher below.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        videoList = (RecyclerView) findViewById(R.id.videoList);
        emptyView = (ImageView) findViewById(R.id.emptyView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mLinearLayoutManager = new LinearLayoutManager(mActivity);
        videoList.setLayoutManager(mLinearLayoutManager);

        //Image recycle Code
        int longest = (height > width ? height : width) / 2;

        // longest is half the larger screen side and goes to the ImageFetcher constructor; on a
        // 1080 by 1920 screen it is 1920 / 2 = 960.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(this, longest);
        // The cache is attached through the fragment manager, and this one fetcher is passed to
        // every PlayListAdapter built in this class.
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        // The back arrow finishes the screen; onDestroy then cancels any request still in flight.
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
        // Restore path. The list, paging cursor, page number, loading flag and total count come
        // back from the bundle, so no network call is made on rotation. Without a saved list (the
        // first answer had not come) the search starts afresh.
        savedInBundle=savedInstanceState;
        if (savedInBundle != null && savedInBundle.containsKey("ARRAY_LIST")) {
            //[ ]+++++++++++++++++++++++ Save Instance+++++++++++++++++++++++++++++++++++++++[ ]//
            playListModelArrayList=(ArrayList<PlayListModel>)savedInBundle.getSerializable("ARRAY_LIST");
            // The cursor can come back null, which marks the last page; onSaveInstanceState stored
            // LOADING as false in that case, so scrolling fetches nothing more.
            NEXT_PAGE_TOKEN=savedInBundle.getString("NEXT_PAGE_TOKEN");
            lastPage = savedInBundle.getInt("PAGE_NO");
            loading = savedInstanceState.getBoolean("LOADING");
            total_record = savedInBundle.getInt("total_record");

            // The list is saved only when it was non-empty.
            if (playListModelArrayList != null && playListModelArrayList.size() > 0) {
                // Rows are shown from the saved list with the saved total, so paging after
                // rotation resumes from the saved cursor.
                if (lastPage==0) {
                    playListAdapter = new PlayListAdapter(mActivity,playListModelArrayList,total_record,mImageFetcher);
                    videoList.setAdapter(playListAdapter);
                } else {
                    if (playListAdapter==null){
                        playListAdapter = new PlayListAdapter(mActivity,playListModelArrayList,total_record,mImageFetcher);
                        videoList.setAdapter(playListAdapter);
                    }else {
                        playListAdapter.addAll(playListModelArrayList);
                    }
                }
                videoList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }else {
                videoList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {

            // A fresh screen always starts as a video search; any type stored by an earlier filter
            // choice is overwritten before the first request reads it.
            try {
                //[ ]+++++++++++++++++++++++ New Instance+++++++++++++++++++++++++++++++++++++++[ ]//
                Pref.setValue(mActivity, "pref_search_type", "video");
                getContentIDs();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Infinite scroll; only downward movement is checked. Example: with 25 rows, first visible
        // position 20 and 5 children on screen, 20 + 5 >= 25, so the next page is requested.
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = mLinearLayoutManager.getChildCount();
                    totalItemCount = mLinearLayoutManager.getItemCount();
                    pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // lastPage grows on each downward event while the gate is open, even
                        // before the end is reached; the responses only test whether it is zero.
                        lastPage = lastPage + 1;
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Closing the gate before sending keeps later scroll events from
                            // firing duplicate requests; a detail answer with rows, or a search
                            // failure, opens it again.
                            loading = false;
                            try {
                                getContentIDs();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // One interstitial is loaded per create and shown as soon as it has loaded, through the
        // listener below.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Called when loading finishes, so the ad appears over the list without any user
                // action.
                displayInterstitial();
            }
        });
    }
    /**
     * Shows the ad only once it has loaded; otherwise nothing happens.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    /**
     * Gives access to the same fetcher that every adapter here receives.
     */
    public ImageFetcher getImageFetcher(){
        return mImageFetcher;
    }
    /**
     * Undoes the early-exit setting made in onPause before the screen resumes.
     */
    @Override
    public void onResume() {
        mImageFetcher.setExitTasksEarly(false);
        super.onResume();
    }

    /**
     * Before the screen pauses, image work is told to exit early and the cache is flushed.
     */
    @Override
    public void onPause() {
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The cache is closed and cleared when the activity goes away, and an answer still on its
        // way is dropped.
        mImageFetcher.closeCache();
        mImageFetcher.clearCache();
        if (mRequest != null) mRequest.cancel();
        super.onDestroy();
    }

    /**
     * The filter menu is inflated into the toolbar itself, with this activity as the click
     * listener, and true is returned so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Toolbar toolbar = getActionBarToolbar();
        toolbar.inflateMenu(R.menu.filter);
        toolbar.setOnMenuItemClickListener(this);
        return true;
    }

    /**
     * Saves the paging state so onCreate can rebuild the list without a request. The adapter's
     * list is saved only when it is non-empty; with no rows there is no ARRAY_LIST key, and the
     * restored screen searches again. Example: with a cursor set and 25 of 40 rows shown, LOADING
     * is true; with 40 of 40, or a null cursor, it is false.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(playListAdapter!=null && playListAdapter.getArrayList().size()>0) {
            outState.putSerializable("ARRAY_LIST", playListAdapter.getArrayList());
        }
        outState.putString("NEXT_PAGE_TOKEN",NEXT_PAGE_TOKEN);
        outState.putInt("PAGE_NO", lastPage);
        // An answer on its way is dropped with this screen, so the restored one may fetch again
        // while pages remain.
        outState.putBoolean("LOADING", NEXT_PAGE_TOKEN != null && playListAdapter != null
                && total_record != playListAdapter.getArrayList().size());
        outState.putInt("total_record", total_record);
    }

    /**
     * menu_filer only consumes the click that opens the submenu. Each of the three choices
     * toggles. A checked item is just unchecked, with no new search. An unchecked one is checked,
     * stores its result type and restarts the search. Any other id goes to onOptionsItemSelected.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean command =false;
        switch (item.getItemId()) {
            case R.id.menu_filer: {
                command=true;
            } break;
            case R.id.menu_2_choice_2: {
                if(item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                    // The type is stored before getContentIDs, so the search URL and the dispatch
                    // in its answer both read the new value.
                    Pref.setValue(mActivity, "pref_search_type", "channel");
                    if (mRequest != null) mRequest.cancel();
                    if (playListAdapter!=null){
                        // The old rows are cleared now. The first answer then replaces the
                        // adapter, because lastPage is zero.
                        playListAdapter.clear();
                    }
                    // An answer still on its way for the old type is dropped. The cursor and page
                    // are reset so the search restarts at page one and the response builds a new
                    // adapter instead of appending.
                    NEXT_PAGE_TOKEN="";
                    lastPage = 0;
                    videoList.setVisibility(View.GONE);
                    // The spinner stays until an answer or an error changes the views. loading is
                    // not touched here, so it keeps its old value until a detail answer with rows
                    // sets it.
                    progressBar.setVisibility(View.VISIBLE);
                    try {
                        getContentIDs();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                command=true;
            } break;
            case R.id.menu_2_choice_3: {
                if(item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                    // Same reset and restart as the channel choice, for playlists.
                    Pref.setValue(mActivity, "pref_search_type", "playlist");
                    if (mRequest != null) mRequest.cancel();
                    if (playListAdapter!=null){
                        playListAdapter.clear();
                    }
                    NEXT_PAGE_TOKEN="";
                    lastPage = 0;
                    videoList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    try {
                        getContentIDs();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                command=true;
            } break;
            case R.id.menu_2_choice_4: {
                if(item.isChecked()) {

                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                    // Same reset and restart as the channel choice, for videos; this is also the
                    // type a fresh screen starts with.
                    Pref.setValue(mActivity, "pref_search_type", "video");
                    if (mRequest != null) mRequest.cancel();
                    if (playListAdapter!=null){
                        playListAdapter.clear();
                    }
                    NEXT_PAGE_TOKEN="";
                    lastPage = 0;
                    videoList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    try {
                        getContentIDs();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                command=true;
            } break;
            default:
                command = super.onOptionsItemSelected(item);
                break;
        }
        return command;
    }
    /**
     * Second stage for playlist searches. It fetches details for the ids from the search answer
     * and fills each row with title, channel title, description, any thumbnail sizes present and
     * item count. It relies on state set earlier: total_record from the search decides between
     * rows and the empty image, and lastPage decides between a new adapter and an append.
     */
    private void getPlayList(String ids) throws UnsupportedEncodingException {
        String TAG="";
        // The language comes from preferences and defaults to en; ids is used as passed, trailing
        // comma included.
        String URL = String.format(PLAY_LIST_DETAIL_URL,Pref.getValue(mActivity, "pref_language_code", "en"),ids);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObjectMain,jsonObjectItem,jsonObjectSnippet,jsonObjectPageInfo, jsonContentDetails;
                        JSONArray jsonArrayItems;
                        //[ ]================================== Parsing the Result============================================[ ]//
                        try {
                            // Only this answer's rows are added below.
                            playListModelArrayList = new ArrayList<>();
                            jsonObjectMain = new JSONObject(response);
                                // The search stage has already set the cursor; a nextPageToken in
                                // this answer overwrites it.
                                if (jsonObjectMain.has("nextPageToken")) {
                                    NEXT_PAGE_TOKEN=jsonObjectMain.getString("nextPageToken");
                                }
                            if (jsonObjectMain.has("pageInfo")) {
                                jsonObjectPageInfo = jsonObjectMain.getJSONObject("pageInfo");
                                // total_record is the search stage's count, not this answer's
                                // pageInfo, so a search that found nothing shows the empty image
                                // here.
                                if (total_record > 0) {
                                    if (jsonObjectMain.has("items")) {
                                        jsonArrayItems = jsonObjectMain.getJSONArray("items");
                                        playListModelArrayList = new ArrayList<>();
                                        int numberOfItemsInResp = jsonArrayItems.length();
                                        for (int i = 0; i < numberOfItemsInResp; i++) {
                                            jsonObjectItem = jsonArrayItems.getJSONObject(i);
                                            PlayListModel mVideoModel = new PlayListModel();
                                            // id is required. An item without it throws
                                            // JSONException, and the whole answer goes to the
                                            // catch, so none of its rows are added.
                                            mVideoModel.Id = jsonObjectItem.getString("id");
                                            //START SNIPPET TAG
                                            if (jsonObjectItem.has("snippet")) {
                                                jsonObjectSnippet = jsonObjectItem.getJSONObject("snippet");
                                                // Once snippet is present, title, channelTitle and
                                                // description are all required; each thumbnail size
                                                // is optional, and missing sizes stay unset.
                                                mVideoModel.mTitle = jsonObjectSnippet.getString("title");
                                                mVideoModel.mChannelTitle = jsonObjectSnippet.getString("channelTitle");
                                                mVideoModel.description = jsonObjectSnippet.getString("description");
                                                if (jsonObjectSnippet.has("thumbnails")) {
                                                    //START THUMNAILS TAG
                                                    JSONObject mThumbnails = jsonObjectSnippet.getJSONObject("thumbnails");
                                                    if (mThumbnails.has("default")) {
                                                        mVideoModel.mImage_default=mThumbnails.getJSONObject("default").getString("url");
                                                    }
                                                    if (mThumbnails.has("medium")) {
                                                        mVideoModel.mImage_medium=mThumbnails.getJSONObject("medium").getString("url");
                                                    }
                                                    if (mThumbnails.has("high")) {
                                                        mVideoModel.mImage_high=mThumbnails.getJSONObject("high").getString("url");
                                                    }
                                                    if (mThumbnails.has("standard")) {
                                                        mVideoModel.mImage_standard=mThumbnails.getJSONObject("standard").getString("url");
                                                    }
                                                    if (mThumbnails.has("maxres")) {
                                                        mVideoModel.mImage_maxres=mThumbnails.getJSONObject("maxres").getString("url");
                                                    }

                                                    //END THUMNAILS TAG
                                                }
                                            }
                                            //END SNIPPET TAG
                                            //Start Content Detail Tag
                                            if (jsonObjectItem.has("contentDetails")) {
                                                jsonContentDetails = jsonObjectItem.getJSONObject("contentDetails");
                                                // A playlist's itemCount goes into videoCount, the
                                                // same field the channel stage fills from
                                                // statistics.
                                                mVideoModel.videoCount = jsonContentDetails.getString("itemCount");
                                            }

                                            playListModelArrayList.add(mVideoModel);
                                        }
                                    }

                                    // Reached only after every item parsed, so a failure part-way
                                    // leaves the views as the catch sets them.
                                    videoList.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    videoList.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                            // When this answer adds no rows, the adapter and loading stay as they
                            // were. After a scroll-triggered request, loading is then still false,
                            // so no further page is fetched.
                            if (playListModelArrayList != null && playListModelArrayList.size() > 0) {
                                if (lastPage==0){
                                    playListAdapter = new PlayListAdapter(mActivity,playListModelArrayList,total_record,mImageFetcher);
                                    videoList.setAdapter(playListAdapter);
                                }else {
                                    playListAdapter.addAll(playListModelArrayList);
                                }
                                // Paging continues until the adapter holds totalResults rows or the
                                // last page has come. For example, 25 shown of 40 keeps loading
                                // true, and 40 of 40 stops it.
                                if (total_record == playListAdapter.getArrayList().size() || NEXT_PAGE_TOKEN == null) {
                                    loading = false;
                                } else {
                                    loading = true;
                                }
                            }

                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            // Rows already shown stay. The search stage has moved the cursor past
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
        }
        );
        // One attempt with a 15 second timeout and no Volley response cache. mRequest now points
        // here, so a filter change or onDestroy cancels this stage.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1.0f));
        stringRequest.setShouldCache(false);
        mRequest = stringRequest;
        TubePlaySingleton.getInstance(mActivity).addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Second stage for channel searches, with the same flow and view handling as getPlayList. Rows
     * take title, description and thumbnails from snippet, and the video and subscriber counts
     * from statistics; channelTitle is not read for channels.
     */
    private void getChannelList(String ids) throws UnsupportedEncodingException {
        String TAG="";
        String URL = String.format(CHANNEL_URL, Pref.getValue(mActivity, "pref_language_code", "en"),ids);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObjectMain,jsonObjectItem,jsonObjectSnippet,jsonObjectPageInfo, jsonContentDetails;
                        JSONArray jsonArrayItems;
                        //[ ]================================== Parsing the Result============================================[ ]//
                        try {
                            // Only this answer's rows are collected, as in getPlayList.
                            playListModelArrayList = new ArrayList<>();
                            jsonObjectMain = new JSONObject(response);
                            if (jsonObjectMain.has("nextPageToken")) {
                                NEXT_PAGE_TOKEN=jsonObjectMain.getString("nextPageToken");
                            }
                            if (jsonObjectMain.has("pageInfo")) {
                                jsonObjectPageInfo = jsonObjectMain.getJSONObject("pageInfo");
                                // As in getPlayList, the search stage's total decides between rows
                                // and the empty image.
                                if (total_record > 0) {
                                    if (jsonObjectMain.has("items")) {
                                        jsonArrayItems = jsonObjectMain.getJSONArray("items");
                                        playListModelArrayList = new ArrayList<>();
                                        int numberOfItemsInResp = jsonArrayItems.length();
                                        for (int i = 0; i < numberOfItemsInResp; i++) {
                                            jsonObjectItem = jsonArrayItems.getJSONObject(i);
                                            PlayListModel mVideoModel = new PlayListModel();
                                            // As in the playlist stage, a missing id fails the
                                            // whole answer.
                                            mVideoModel.Id = jsonObjectItem.getString("id");
                                            //START SNIPPET TAG
                                            if (jsonObjectItem.has("snippet")) {
                                                jsonObjectSnippet = jsonObjectItem.getJSONObject("snippet");
                                                mVideoModel.mTitle = jsonObjectSnippet.getString("title");
                                                mVideoModel.description = jsonObjectSnippet.getString("description");
                                                if (jsonObjectSnippet.has("thumbnails")) {
                                                    //START THUMNAILS TAG
                                                    JSONObject mThumbnails = jsonObjectSnippet.getJSONObject("thumbnails");
                                                    if (mThumbnails.has("default")) {
                                                        mVideoModel.mImage_default=mThumbnails.getJSONObject("default").getString("url");
                                                    }
                                                    if (mThumbnails.has("medium")) {
                                                        mVideoModel.mImage_medium=mThumbnails.getJSONObject("medium").getString("url");
                                                    }
                                                    if (mThumbnails.has("high")) {
                                                        mVideoModel.mImage_high=mThumbnails.getJSONObject("high").getString("url");
                                                    }
                                                    if (mThumbnails.has("standard")) {
                                                        mVideoModel.mImage_standard=mThumbnails.getJSONObject("standard").getString("url");
                                                    }
                                                    if (mThumbnails.has("maxres")) {
                                                        mVideoModel.mImage_maxres=mThumbnails.getJSONObject("maxres").getString("url");
                                                    }

                                                    //END THUMNAILS TAG
                                                }
                                            }
                                            //END SNIPPET TAG
                                            if (jsonObjectItem.has("statistics")) {
                                                jsonContentDetails = jsonObjectItem.getJSONObject("statistics");
                                                // videoCount is required inside statistics.
                                                // subscriberCount is absent when the channel hides
                                                // it, and is then left empty.
                                                mVideoModel.videoCount = jsonContentDetails.getString("videoCount");
                                                mVideoModel.subScriberCount = jsonContentDetails.optString("subscriberCount");
                                            }

                                            playListModelArrayList.add(mVideoModel);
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
                            // Same adapter and paging update as in getPlayList: a new adapter on
                            // page zero, otherwise an append, and the same stopping rule.
                            if (playListModelArrayList != null && playListModelArrayList.size() > 0) {
                                if (lastPage==0){
                                    playListAdapter = new PlayListAdapter(mActivity,playListModelArrayList,total_record,mImageFetcher);
                                    videoList.setAdapter(playListAdapter);
                                }else {
                                    playListAdapter.addAll(playListModelArrayList);
                                }
                                if (total_record == playListAdapter.getArrayList().size() || NEXT_PAGE_TOKEN == null) {
                                    loading = false;
                                } else {
                                    loading = true;
                                }
                            }

                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            // Rows already shown stay. The search stage has moved the cursor past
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
        }
        );
        // Same single-attempt, uncached policy, and cancel tracking through mRequest.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1.0f));
        stringRequest.setShouldCache(false);
        mRequest = stringRequest;
        TubePlaySingleton.getInstance(mActivity).addToRequestQueue(stringRequest, TAG);
    }


    /**
     * Second stage for video searches. It fetches snippet, statistics and content details for the
     * ids and fills channel id, channel title, title, description, thumbnails and duration. Unlike
     * the other two stages, it reads items without looking at pageInfo or total_record.
     */
    private void getVideoList(String ids)  {
        // The ids go first; the language defaults to en and the region to US.
        String URL = String.format(GET_ALL_VIDEO_DETAIL_URL, ids, Pref.getValue(mActivity, "pref_language_code", "en"),Pref.getValue(mActivity, "pref_location_code", "US"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObjectMain,jsonObjectSnippet, jsonContentDetails;
                        JSONArray jsonArrayItems;
                        //[ ]================================== Parsing the Result============================================[ ]//
                        try {
                            // Only this answer's rows are collected; the adapter keeps earlier
                            // pages.
                            playListModelArrayList = new ArrayList<>();
                            jsonObjectMain = new JSONObject(response);
                            if (jsonObjectMain.has("nextPageToken")) {
                                NEXT_PAGE_TOKEN=jsonObjectMain.getString("nextPageToken");
                            }
                            if (jsonObjectMain.has("items")) {
                                jsonArrayItems = jsonObjectMain.getJSONArray("items");
                                playListModelArrayList = new ArrayList<>();
                                int numberOfItemsInResp = jsonArrayItems.length();
                                for (int i = 0; i < numberOfItemsInResp; i++) {
                                    // jsonObjectMain is reused for each item; the top-level object
                                    // is no longer needed once items has been read.
                                    jsonObjectMain = jsonArrayItems.getJSONObject(i);
                                    PlayListModel mVideoModel = new PlayListModel();
                                    // A missing id gives an empty string instead of failing,
                                    // unlike the playlist and channel stages.
                                    mVideoModel.Id = jsonObjectMain.optString("id");
                                    //START SNIPPET TAG
                                    if (jsonObjectMain.has("snippet")) {
                                        jsonObjectSnippet = jsonObjectMain.getJSONObject("snippet");
                                        // channelId, channelTitle, title and description are all
                                        // required in snippet; a missing one sends the whole
                                        // answer to the catch.
                                        mVideoModel.channelId = jsonObjectSnippet.getString("channelId");
                                        mVideoModel.mChannelTitle = jsonObjectSnippet.getString("channelTitle");
                                        mVideoModel.mTitle = jsonObjectSnippet.getString("title");
                                        // The description goes into mDescription here, while the
                                        // playlist and channel stages write description.
                                        mVideoModel.mDescription = jsonObjectSnippet.getString("description");
                                        //START THUMNAILS TAG
                                        if (jsonObjectSnippet.has("thumbnails")) {
                                            JSONObject mThumbnails = jsonObjectSnippet.getJSONObject("thumbnails");
                                            if (mThumbnails.has("default")) {
                                                mVideoModel.mImage_default=mThumbnails.getJSONObject("default").getString("url");
                                            }
                                            if (mThumbnails.has("medium")) {
                                                mVideoModel.mImage_medium=mThumbnails.getJSONObject("medium").getString("url");
                                            }
                                            if (mThumbnails.has("high")) {
                                                mVideoModel.mImage_high=mThumbnails.getJSONObject("high").getString("url");
                                            }
                                            if (mThumbnails.has("standard")) {
                                                mVideoModel.mImage_standard=mThumbnails.getJSONObject("standard").getString("url");
                                            }
                                            if (mThumbnails.has("maxres")) {
                                                mVideoModel.mImage_maxres=mThumbnails.getJSONObject("maxres").getString("url");
                                            }



                                        }
                                        //END THUMNAILS TAG

                                    }
                                    //END SNIPPET TAG
                                    if (jsonObjectMain.has("contentDetails")) {
                                        jsonContentDetails = jsonObjectMain.getJSONObject("contentDetails");
                                        // The ISO 8601 duration loses its PT prefix: PT4M13S
                                        // becomes 4M13S, and PT1H2M becomes 1H2M.
                                        mVideoModel.duration = jsonContentDetails.getString("duration").replace("PT","");
                                    }

                                    // Rows keep the order of the items array.
                                    playListModelArrayList.add(mVideoModel);
                                }
                            }
                            // The list is shown even when this page had no items. In that case the
                            // adapter keeps its current rows and gets none added.
                            videoList.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                            if (playListModelArrayList != null && playListModelArrayList.size() > 0) {
                                if (lastPage==0){
                                    playListAdapter = new PlayListAdapter(mActivity,playListModelArrayList,total_record,mImageFetcher);
                                    videoList.setAdapter(playListAdapter);
                                }else {
                                    playListAdapter.addAll(playListModelArrayList);
                                }
                                // Same stopping rule as the other stages. For example, a second
                                // page of 25 with total_record 50 makes the adapter size equal the
                                // total, which closes the gate.
                                if (total_record == playListAdapter.getArrayList().size() || NEXT_PAGE_TOKEN == null) {
                                    loading = false;
                                } else {
                                    loading = true;
                                }
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            // Rows already shown stay. The search stage has moved the cursor past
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
        }
        );
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1.0f));
        stringRequest.setShouldCache(false);
        mRequest = stringRequest;
        // Queued under the tag video_detail; the search stage uses search and the other detail
        // stages an empty tag.
        TubePlaySingleton.getInstance(mActivity).addToRequestQueue(stringRequest, "video_detail");

    }
    /**
     * First stage for every result type. It runs at start, on scroll and after a filter change. It
     * searches for QUERY at the current cursor and type, records the new cursor and totalResults,
     * joins this page's ids with a comma after each, and hands the string to the detail method for
     * the stored type. Example: channel ids A, B and C give "A,B,C," to getChannelList.
     */
    private void getContentIDs() throws UnsupportedEncodingException {
        String TAG="search";

        // The cursor is empty for the first page. Only the query is URL-encoded as UTF-8; the
        // other values go in as stored. Safe search defaults to the moderate string resource and
        // the type to video.
        String URL = String.format(SEARCH_VIDEOS_URL, URLEncoder.encode(QUERY, "UTF-8"),NEXT_PAGE_TOKEN,Pref.getValue(mActivity, "pref_language_code", "en"),Pref.getValue(mActivity, "pref_location_code", "US"),Pref.getValue(mActivity, "pref_safe_search", getString(R.string.moderate)),Pref.getValue(mActivity, "pref_search_type", "video"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObjectMain,jsonObjectItem,jsonObjectPageInfo,jsonContentDetails;
                        JSONArray jsonArrayItems;
                        String mContentIDs;
                        //[ ]================================== Parsing the Result============================================[ ]//
                        try {
                            // Ids collected from this page only; it starts empty for each answer.
                            mContentIDs="";
                            jsonObjectMain = new JSONObject(response);
                            // The last page has no nextPageToken: the cursor becomes null and
                            // paging ends.
                            NEXT_PAGE_TOKEN=jsonObjectMain.optString("nextPageToken", null);
                            if (jsonObjectMain.has("pageInfo")) {
                                // totalResults is required inside pageInfo, and the detail stages
                                // compare it with the adapter size.
                                String pageInfo=jsonObjectMain.getString("pageInfo");
                                jsonObjectPageInfo = jsonObjectMain.getJSONObject("pageInfo");
                                total_record = jsonObjectPageInfo.getInt("totalResults");
                                // With zero results no ids are collected, and the detail stage
                                // below still runs with an empty id string.
                                if (total_record > 0) {
                                    if (jsonObjectMain.has("items")) {
                                        pageInfo=jsonObjectMain.getString("items");
                                        jsonArrayItems = jsonObjectMain.getJSONArray("items");
                                        int numberOfItemsInResp = jsonArrayItems.length();
                                        for (int i = 0; i < numberOfItemsInResp; i++) {
                                            jsonObjectItem = jsonArrayItems.getJSONObject(i);
                                            // Items without an id are skipped. The id object must
                                            // hold the key for the stored type (playlistId,
                                            // channelId or videoId), or JSONException ends the
                                            // whole answer.
                                            if (jsonObjectItem.has("id")) {
                                                jsonContentDetails = jsonObjectItem.getJSONObject("id");
                                                if (Pref.getValue(mActivity, "pref_search_type", "video").equals("playlist")) {
                                                    mContentIDs = mContentIDs + jsonContentDetails.getString("playlistId") + ",";
                                                }else if (Pref.getValue(mActivity, "pref_search_type", "video").equals("channel")) {
                                                    mContentIDs = mContentIDs + jsonContentDetails.getString("channelId") + ",";
                                                }else if (Pref.getValue(mActivity, "pref_search_type", "video").equals("video")) {
                                                    mContentIDs = mContentIDs + jsonContentDetails.getString("videoId") + ",";
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Dispatch uses the type stored now. A filter change between request
                            // and response has dropped this answer, so it is the type searched.
                            if (Pref.getValue(mActivity, "pref_search_type", "video").equals("playlist")) {
                               getPlayList(mContentIDs);
                            }else if (Pref.getValue(mActivity, "pref_search_type", "video").equals("channel")) {
                                getChannelList(mContentIDs);
                            }else if (Pref.getValue(mActivity, "pref_search_type", "video").equals("video")) {
                                // Only these three values dispatch; any other stored type ends the
                                // chain here, with no detail request.
                                getVideoList(mContentIDs);
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            // Rows already shown stay; a later scroll searches again unless the
                            // last page has come.
                            if (lastPage == 0) {
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                videoList.setVisibility(View.GONE);
                            }
                            loading = NEXT_PAGE_TOKEN != null;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD("error==>", error + "");
                // Rows already shown stay, and the next scroll searches for the same page again.
                if (lastPage == 0) {
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    videoList.setVisibility(View.GONE);
                }
                loading = NEXT_PAGE_TOKEN != null;
            }
        }
        );
        // Single attempt, uncached. mRequest tracks this stage until its answer replaces it with
        // the detail request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1.0f));
        stringRequest.setShouldCache(false);
        mRequest = stringRequest;
        TubePlaySingleton.getInstance(mActivity).addToRequestQueue(stringRequest, TAG);

    }

}
