/*
 * Shows a paged list of videos from the YouTube Data API: either the most-popular chart of one
 * category or the results of a text search, chosen by the "COME_FROM" extra. The activity reads
 * the intent into static fields, builds the image fetcher, loads an interstitial ad and adds the
 * nested fragment, which reads those static fields to build each request. The fragment fetches up
 * to 25 items per answer and parses them into VideoModel rows. The first page creates the adapter
 * and later pages are appended when EndlessListView calls loadData, using the stored page token.
 * Tapping a row opens VideoDetail with a shared-element transition, and the list, token, page
 * number and total are saved so a recreated screen restores them instead of fetching again.
 */
package com.pridara.productions.tubego.default_videos;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.pridara.productions.tubego.default_videos.adapter.VideoListArrayAdapter;
import com.pridara.productions.tubego.default_videos.model.VideoModel;
import com.pridara.productions.tubego.imageloaing.ImageCache;
import com.pridara.productions.tubego.imageloaing.ImageFetcher;
import com.pridara.productions.tubego.utils.AnalyticsHelper;
import com.pridara.productions.tubego.utils.LogUtils;
import com.pridara.productions.tubego.utils.Pref;
import com.pridara.productions.tubego.widget.EndlessListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one CategorizedVideoFragment and owns the ImageFetcher that the fragment borrows through
 * getImageFetcher; its lifecycle callbacks keep the fetcher's background work and cache in step
 * with the screen.
 */
public class CategorizedVideoListing extends BaseActivity {

    private Activity mActivity;
    /**
     * Static so the static nested fragment, which holds no reference to the activity's instance
     * fields, can read them in getVideoList when it builds each request URL.
     */
    private static String CATEGORY_ID = "", CATEGORY_TITLE = "", QUERY = "";
    /**
     * Holds the totalResults of the latest answer; the fragment's response handler and restore
     * path write it, and loadData compares it with the adapter's row count to decide whether more
     * pages remain.
     */
    private static int total_record = 0;
    /**
     * Expected to be "CATEGORY" or "SEARCH", compared ignoring case; it chooses both the request
     * URL and how each item's id is parsed, and any other value takes the chart request and leaves
     * each row's video id unset.
     */
    private static String COME_FROM;
    private ImageFetcher mImageFetcher;
    private Toolbar mToolbar;
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Turns off every StrictMode thread-policy detection for the main thread before
        // super.onCreate, so it is already in force during the fragment restore that
        // super.onCreate performs.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);

        mActivity = CategorizedVideoListing.this;
        setContentView(R.layout.activity_categorized_video_listing);

        mToolbar = getActionBarToolbar();
        // getExtras() is used without a check, so the launching intent must carry extras, and
        // "COME_FROM" must be present for the equalsIgnoreCase calls below.
        COME_FROM = getIntent().getExtras().getString("COME_FROM");

        assert COME_FROM != null;
        // The category entry point sets the id, title and screen view and the search entry point
        // its query; each keeps the other's static values from an earlier visit.
        if (COME_FROM.equalsIgnoreCase("CATEGORY")) {
            CATEGORY_ID = getIntent().getExtras().getString("CATEGORY_ID");
            CATEGORY_TITLE = getIntent().getExtras().getString("CATEGORY_TITLE");

            mActivity.setTitle(CATEGORY_TITLE);

            /**
             * Track screen open google analytics
             */
            AnalyticsHelper.sendScreenView(String.format(getString(R.string.category_wise_screen), CATEGORY_TITLE).toUpperCase());

        } else if (COME_FROM.equalsIgnoreCase("SEARCH")) {
            QUERY = getIntent().getExtras().getString("QUERY");
        }


        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The image size is half the screen's longer side, whatever the orientation: a 1080x1920
        // display gives a maximum of 1920 and a size of 960 pixels passed to ImageFetcher.
        final int height = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        final int longest = height / 2;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(this, longest);
        // The fragment fetches this same instance in its onActivityCreated, so the fetcher and its
        // cache must be set up here in onCreate before the fragment is added.
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);



        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The back arrow simply finishes the activity, returning to whichever screen launched it.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Create an ad.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));

        // Create ad request.
        adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);

        // The ad is shown as soon as it finishes loading, with no user action; displayInterstitial
        // still checks isLoaded before showing it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });

        // Only a first creation adds the fragment; after recreation the FragmentManager restores
        // the earlier one from saved state, and adding another would put a second list in the
        // container.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            CategorizedVideoFragment categorizedVideoFragment = new CategorizedVideoFragment();
            ft.replace(R.id.container, categorizedVideoFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.commit();
        }

    }

    /**
     * Shows the interstitial only if it has finished loading; a call made before then does
     * nothing.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    @Override
    public void onResume() {
        // Lets image loads run normally again after onPause told them to stop early.
        mImageFetcher.setExitTasksEarly(false);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Tells in-flight image work to stop early and writes the cache out while the activity
        // goes to the background.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Closes the cache that addImageCache attached in onCreate, once the activity is ending.
        mImageFetcher.closeCache();
        super.onDestroy();
    }

    /**
     * Shows the list and does all fetching and paging. It is static so the FragmentManager can
     * recreate it on its own, and it reads the activity's static fields for its request
     * parameters.
     */
    public static class CategorizedVideoFragment extends Fragment implements EndlessListView.EndlessListener {

        private ImageView emptyView;
        private EndlessListView videoList;
        private VideoListArrayAdapter mAdapter;
        /**
         * Replaced on each answer, so it holds only that answer's rows or the restored list, never
         * every row shown so far.
         */
        private ArrayList<VideoModel> modelArrayList = null;
        private ProgressBar progressBar;
        /**
         * Zero-based page counter. At 0 the next answer creates a new adapter, and higher values
         * make the answer append; loadData raises it before each further request.
         */
        private int lastPage = 0;
        /**
         * Token for the next request. An empty token asks for the first page, and null (set when
         * an answer has no nextPageToken) marks that no more pages exist.
         */
        private String NEXT_PAGE_TOKEN = "";
        private Bundle savedInBundle = null;
        private ImageFetcher mImageFetcher;
        /**
         * The most recently queued request; each call to getVideoList overwrites it, and onDestroy
         * cancels it.
         */
        private StringRequest mRequest;

        /**
         * The public no-argument constructor lets the FragmentManager create the fragment again
         * when it restores state.
         */
        public CategorizedVideoFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every new instance starts at page 0 with an empty list; a restore in
            // onActivityCreated replaces both.
            modelArrayList = new ArrayList<>();
            lastPage = 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View mView = inflater.inflate(R.layout.video_list, container, false);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            videoList = (EndlessListView) mView.findViewById(R.id.videoList);
            emptyView = (ImageView) mView.findViewById(R.id.emptyView);
            progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);


            videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // position is the row's index in the adapter; it is sent as "place_id" next to
                    // the video id and the standard thumbnail URL.
                    final Intent transitionIntent = new Intent(getActivity(), VideoDetail.class);
                    transitionIntent.putExtra("place_id", position);
                    transitionIntent.putExtra("VIDEO_ID", mAdapter.getItem(position).mVideoID);
                    transitionIntent.putExtra("IMAGE", mAdapter.getItem(position).mImage_standard);


                    // Shared-element transitions exist from Lollipop on; older versions get a
                    // plain activity start.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ImageView placeImage = (ImageView) view.findViewById(R.id.imgVideo);
                        TextView placeNameHolder = (TextView) view.findViewById(R.id.imgTitle);
                        // The system bar backgrounds are shared too, where the window draws them,
                        // so the bars do not flash during the transition.
                        View navigationBar = getActivity().findViewById(android.R.id.navigationBarBackground);
                        View statusBar = getActivity().findViewById(android.R.id.statusBarBackground);

                        // The system matches shared elements by these name strings, so the started
                        // activity's views must carry the same transition names.
                        Pair<View, String> imagePair
                                = Pair.create((View) placeImage, "fuchsiaView");
                        Pair<View, String> holderPair
                                = Pair.create((View) placeNameHolder, "tNameHolder");
                        Pair<View, String> navPair
                                = Pair.create(navigationBar, "android:navigation:background");
                        Pair<View, String> statusPair
                                = Pair.create(statusBar, "android:status:background");

                        ArrayList<Pair<View, String>> pairs = new ArrayList<>();
                        pairs.add(holderPair);
                        pairs.add(imagePair);
                        // The window may not draw these bars, in which case findViewById returns
                        // null; the bars are therefore added only when found.
                        if (navigationBar != null) pairs.add(navPair);
                        if (statusBar != null) pairs.add(statusPair);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pairs.toArray(new Pair[0]));
                        ActivityCompat.startActivity(getActivity(), transitionIntent, options.toBundle());
                    } else {
                        startActivity(transitionIntent);
                    }

                }
            });

            // The footer view shows while a further page loads; loadData removes it once paging is
            // over.
            videoList.setLoadingView(R.layout.paginate_footer);
            // With this fragment as its listener, the list calls loadData when it wants more rows.
            videoList.setListener(this);


            return mView;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The fetcher is borrowed from the host activity; under any other host it stays null,
            // and the adapter receives null.
            if (CategorizedVideoListing.class.isInstance(getActivity())) {
                mImageFetcher = ((CategorizedVideoListing) getActivity()).getImageFetcher();
            }


            savedInBundle = savedInstanceState;

            // With saved state the list, token, page number and total are restored instead of
            // fetched, so rotation does not repeat the network request. Without a saved list (the
            // first answer had not come) the list is fetched.
            if (
                    savedInBundle != null && savedInBundle.containsKey("ARRAY_LIST")) {
                // The saved value is the adapter's list as it stood when onSaveInstanceState ran.
                modelArrayList = (ArrayList<VideoModel>) savedInBundle
                        .getSerializable("ARRAY_LIST");
                NEXT_PAGE_TOKEN = savedInBundle.getString("NEXT_PAGE_TOKEN");
                lastPage = savedInBundle.getInt("PAGE_NO");
                total_record = savedInBundle.getInt("total_record");
                if (modelArrayList != null
                        && modelArrayList.size() > 0) {
                    // A freshly created fragment has no adapter, so restored rows get a new
                    // adapter even when lastPage is above 0; addNewData is reached only when this
                    // instance already has one.
                    if (lastPage == 0 ||
                            mAdapter == null) {
                        mAdapter = new VideoListArrayAdapter(
                                getActivity(), modelArrayList, mImageFetcher, R.layout.video_list_item);
                        videoList.setAdapter(mAdapter);
                    } else {
                        videoList.addNewData(modelArrayList);
                    }
                    videoList.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    // A saved list that comes back null or empty shows the empty image instead of
                    // the list.
                    videoList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // The checked exception can come only from URL-encoding the search query; it is
                // printed, and no request is queued.
                try {
                    getVideoList();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            // The list is saved only when non-empty; on restore a missing "ARRAY_LIST" fetches the
            // list again.
            if (mAdapter != null && mAdapter.getArrayList().size() > 0) {
                outState.putSerializable("ARRAY_LIST", mAdapter.getArrayList());
            }
            // Token, page and total are saved even without a list, but the restore reads them only
            // when "ARRAY_LIST" is present.
            outState.putString("NEXT_PAGE_TOKEN", NEXT_PAGE_TOKEN);
            outState.putInt("PAGE_NO", lastPage);
            outState.putInt("total_record", total_record);
        }


        /**
         * Builds the most-popular chart request for the current category, language and region (or,
         * from the search entry point, the search for the query's videos), at most 25 items per
         * page, with the stored page token selecting the page; an empty token asks for the first
         * page.
         */
        private void getVideoList() throws UnsupportedEncodingException {
            // The token is inserted as stored, so the first page's empty token gives an empty
            // pageToken parameter. Language and region come from preferences, defaulting to "en"
            // and "US".
            String URL = String.format("https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails&hl=%s" +
                    "&chart=mostPopular" +
                    "&maxResults=25" +
                    "&pageToken=%s" +
                    "&regionCode=%s" +
                    "&fields=items,nextPageToken,pageInfo" +
                    "&videoCategoryId=%s" +
                    "&key=YOUR_API_KEY",
                    Pref.getValue(getActivity(), "pref_language_code", "en"),
                    NEXT_PAGE_TOKEN,
                    Pref.getValue(getActivity(), "pref_location_code", "US"),
                    CATEGORY_ID);
            if (COME_FROM.equalsIgnoreCase("SEARCH")) {
                // Replaces the chart URL for the search entry point. Only the query is
                // URL-encoded, as UTF-8, which is why this method declares the checked exception.
                // This request asks for no contentDetails part, so search rows get no duration.
                URL = String.format("https://www.googleapis.com/youtube/v3/search?part=snippet&q=%s&pageToken=%s" +
                        "&relevanceLanguage=%s&regionCode=%s&safeSearch=%s&type=video&maxResults=25" +
                        "&fields=items,nextPageToken,pageInfo&key=YOUR_API_KEY",
                        URLEncoder.encode(QUERY, "UTF-8"),
                        NEXT_PAGE_TOKEN,
                        Pref.getValue(getActivity(), "pref_language_code", "en"),
                        Pref.getValue(getActivity(), "pref_location_code", "US"),
                        Pref.getValue(getActivity(), "pref_safe_search", getString(R.string.moderate)));
            }

            // Built from CATEGORY_ID even for a search, and passed with the request to the shared
            // queue.
            String TAG = "music" + CATEGORY_ID;

            // One-element arrays let the anonymous listener assign these values, since Java
            // requires captured locals to be effectively final.
            final JSONObject[] jsonObjectMain = new JSONObject[1];
            final JSONObject[] jsonObjectPageInfo = new JSONObject[1];
            final JSONArray[] jsonArrayItems = new JSONArray[1];
            final JSONObject[] jsonObjectSnippet = new JSONObject[1];
            final JSONObject[] jsonContentDetails = new JSONObject[1];


            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Only this answer's rows are added below; an answer without items adds
                        // none.
                        modelArrayList = new ArrayList<>();
                        jsonObjectMain[0] = new JSONObject(response);

                        // A last page without nextPageToken leaves null, which ends the paging.
                        NEXT_PAGE_TOKEN = jsonObjectMain[0].optString("nextPageToken", null);

                        if (jsonObjectMain[0].has("pageInfo")) {
                            jsonObjectMain[0].getString("pageInfo");
                            jsonObjectPageInfo[0] = jsonObjectMain[0].getJSONObject("pageInfo");
                            // Every answer overwrites total_record, so loadData always compares
                            // against the latest totalResults.
                            total_record = jsonObjectPageInfo[0].getInt("totalResults");

                            // A zero totalResults shows the empty image and skips item parsing,
                            // so the adapter step below adds nothing.
                            if (total_record > 0) {


                                if (jsonObjectMain[0].has("items")) {
                                    jsonObjectMain[0].getString("items");
                                    jsonArrayItems[0] = jsonObjectMain[0].getJSONArray("items");
                                    modelArrayList = new ArrayList<>();

                                    final int numberOfItemsInResp = jsonArrayItems[0].length();
                                    final JSONObject[] mJSONJsonObjectItem = new JSONObject[1];
                                    VideoModel mVideoModel;


                                    for (int i = 0; i < numberOfItemsInResp; i++) {

                                        mJSONJsonObjectItem[0] = jsonArrayItems[0].getJSONObject(i);
                                        mVideoModel = new VideoModel();

                                        // A chart answer gives the id as a plain string, while a
                                        // search answer nests it as {"id":{"videoId":...}};
                                        // optString yields an empty string when videoId is
                                        // missing.
                                        if (COME_FROM.equalsIgnoreCase("CATEGORY")) {
                                            mVideoModel.mVideoID = mJSONJsonObjectItem[0].getString("id");
                                        } else if (COME_FROM.equalsIgnoreCase("SEARCH")) {
                                            mVideoModel.mVideoID = mJSONJsonObjectItem[0].getJSONObject("id").optString("videoId");
                                        }


                                        if (mJSONJsonObjectItem[0].has("snippet")) {

                                            jsonObjectSnippet[0] = mJSONJsonObjectItem[0].getJSONObject("snippet");
                                            // These getString calls throw when a snippet lacks a
                                            // field, which sends the whole answer to the
                                            // JSONException handler, not just that item.
                                            mVideoModel.channelId = jsonObjectSnippet[0].getString("channelId");
                                            mVideoModel.mChannelTitle = jsonObjectSnippet[0].getString("channelTitle");
                                            mVideoModel.mTitle = jsonObjectSnippet[0].getString("title");
                                            mVideoModel.mDescription = jsonObjectSnippet[0].getString("description");


                                            // Each thumbnail size is optional; a missing size
                                            // leaves that field as VideoModel initialised it.
                                            if (jsonObjectSnippet[0].has("thumbnails")) {
                                                JSONObject mThumbnails = jsonObjectSnippet[0].getJSONObject("thumbnails");

                                                if (mThumbnails.has("default")) {
                                                    mVideoModel.mImage_default = mThumbnails.getJSONObject("default").getString("url");
                                                }

                                                if (mThumbnails.has("medium")) {
                                                    mVideoModel.mImage_medium = mThumbnails.getJSONObject("medium").getString("url");
                                                }

                                                if (mThumbnails.has("high")) {
                                                    mVideoModel.mImage_high = mThumbnails.getJSONObject("high").getString("url");
                                                }

                                                if (mThumbnails.has("standard")) {
                                                    mVideoModel.mImage_standard = mThumbnails.getJSONObject("standard").getString("url");
                                                }
                                                if (mThumbnails.has("maxres")) {
                                                    mVideoModel.mImage_maxres = mThumbnails.getJSONObject("maxres").getString("url");
                                                }
                                            }


                                        }

                                        if (mJSONJsonObjectItem[0].has("contentDetails")) {

                                            jsonContentDetails[0] = mJSONJsonObjectItem[0].getJSONObject("contentDetails");
                                            // Removes the "PT" prefix from the ISO 8601 duration,
                                            // so "PT4M13S" is stored as "4M13S".
                                            mVideoModel.duration = jsonContentDetails[0].getString("duration").replace("PT", "");

                                        }

                                        modelArrayList.add(mVideoModel);
                                    }




                                }
                                // Also runs when pageInfo comes without items: the list is shown,
                                // although no rows are added.
                                videoList.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                videoList.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }


                        // modelArrayList holds only this answer's rows, so appending it on a later
                        // page adds just that page.
                        if (modelArrayList != null
                                && modelArrayList.size() > 0) {
                            if (
                                    lastPage == 0) {
                                // The first page creates a new adapter, replacing any earlier one;
                                // every later page goes through addNewData, so rows already shown
                                // keep their places.
                                mAdapter = new VideoListArrayAdapter(
                                        getActivity(), modelArrayList, mImageFetcher, R.layout.video_list_item);
                                videoList.setAdapter(mAdapter);
                            } else {
                                videoList.addNewData(modelArrayList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows already shown stay.
                        if (lastPage == 0) {
                            progressBar.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            videoList.setVisibility(View.GONE);
                        }
                    }

                }
            }, new Response.ErrorListener() {
                // A network or HTTP failure on the first page hides both the list and the spinner
                // and shows the empty image; rows of earlier pages stay.
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.LOGD("error==>", error + "");
                    if (lastPage == 0) {
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        videoList.setVisibility(View.GONE);
                    }
                }
            });

            // Add a request (in this example, called stringRequest) to your RequestQueue.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // With the retry policy above, each request makes one attempt that waits up to 15
            // seconds. Turning caching off makes every page come from the network, even a page
            // requested again.
            stringRequest.setShouldCache(false);
            mRequest = stringRequest;
            // The shared queue sends the request off the main thread and delivers both listeners
            // on the main thread, where they update the views.
            TubePlaySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, TAG);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // An answer still on its way would land in the views of a gone fragment.
            if (mRequest != null) mRequest.cancel();
        }


        /**
         * Relies on the first page having created mAdapter. With 60 results at 25 per page, the
         * counts run 25, 50 and 60; at 60 the count equals total_record and the footer is removed,
         * and otherwise the stored token fetches the next page.
         */
        @Override
        public void loadData() {
            try {
                // The footer goes once every row has come or the last page had no next token.
                if (
                        total_record == mAdapter.getCount() || NEXT_PAGE_TOKEN == null) {
                    videoList.setRemoveLoadingView();
                } else {
                    // lastPage is raised before the request is sent, so the answer's handler
                    // appends rows instead of creating a new adapter.
                    lastPage++;
                    getVideoList();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
