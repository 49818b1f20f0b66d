/*
 * Shows a paged list of the most popular videos in one YouTube category
 * (AppConstants.ID_NEWS_CATEGORY), loading up to 25 per request and fetching the next page when
 * the user scrolls to the last row. getVideoList builds the request from the language and region
 * preferences and the static page token. Its listener parses each answer into VideoModel rows,
 * which either start a new RecyclerAdapter or are appended to the existing one. The scroll
 * listener, the response handlers and the saved-state code share loading, lastPage, total_record
 * and NEXT_PAGE_TOKEN, and together these decide whether another page may be requested.
 * onSaveInstanceState saves that state and onActivityCreated restores it, or otherwise starts a
 * fresh first page.
 */
package com.pridara.productions.tubego.default_videos;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pridara.productions.tubego.R;
import com.pridara.productions.tubego.TubePlaySingleton;
import com.pridara.productions.tubego.default_videos.adapter.RecyclerAdapter;
import com.pridara.productions.tubego.default_videos.model.VideoModel;
import com.pridara.productions.tubego.imageloaing.ImageFetcher;
import com.pridara.productions.tubego.utils.AppConstants;
import com.pridara.productions.tubego.utils.ImageLoader;
import com.pridara.productions.tubego.utils.LogUtils;
import com.pridara.productions.tubego.utils.Pref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to show the most popular videos of one category
 */
public class NewsFragment extends Fragment{
    private RecyclerView videoList;
    /**
     * Holds the rows parsed from the latest answer or restored from saved state; each answer
     * replaces it with a new list, so the whole feed lives in the adapter, not here.
     */
    private ArrayList<VideoModel> modelArrayList = null;
    private ProgressBar progressBar;
    private ImageView emptyView;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerAdapter recyclerAdapter;

    /**
     * Token for the page to ask for next: empty for the first page and null once an answer carries
     * none. Because it is static, every instance of this fragment shares it and it outlives each
     * of them, so onActivityCreated resets it before a fresh start.
     */
    public static String NEXT_PAGE_TOKEN = "";
    /**
     * Only zero versus non-zero matters: zero makes the next answer build a new adapter, any other
     * value makes it append. The scroll listener adds one on every downward scroll while loading
     * is true, so it counts scroll events rather than pages.
     */
    private int lastPage = 0;
    /**
     * totalResults from the latest pageInfo, compared with the adapter's row count to tell when
     * every result has been loaded.
     */
    private int total_record = 0;
    private Bundle savedInBundle = null;

    /**
     * Scratch values the scroll listener reads from the layout manager on each downward scroll.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Gate that lets the scroll listener start a request: it is cleared before each
     * scroll-triggered fetch and set again by the response only while pages remain, so scrolling
     * starts one page request at a time.
     */
    private boolean loading = true;
    /**
     * The most recent request, cancelled in onDestroy; each call to getVideoList replaces it.
     */
    private StringRequest mRequest;

    // Image load & fetch
    private ImageLoader mImageLoader;
    /**
     * Taken from the host activity when it is a Home, otherwise left null, and handed to every
     * RecyclerAdapter built here.
     */
    private ImageFetcher mImageFetcher;

    // Constructor
    public NewsFragment(){

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the list is non-null before onActivityCreated restores state or a
        // response replaces it.
        modelArrayList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_defalut_list,container,false);

        // Allow network operations on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        videoList = (RecyclerView)mView.findViewById(R.id.videoList);
        emptyView = (ImageView)mView.findViewById(R.id.emptyView);
        progressBar = (ProgressBar)mView.findViewById(R.id.progressBar);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        videoList.setLayoutManager(mLinearLayoutManager);

        // Fetches the next page when the last row comes into view while scrolling down; upward or
        // zero scrolls (dy <= 0) are ignored.
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0) {
                    visibleItemCount = mLinearLayoutManager.getChildCount();
                    totalItemCount = mLinearLayoutManager.getItemCount();
                    pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        lastPage = lastPage + 1;
                        // True when the last row is visible. Example: 25 rows, first visible
                        // position 20, 5 rows on screen: 5 + 20 = 25 >= 25, so the next page is
                        // requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the call so further scroll events cannot start a
                            // second request while this one is under way.
                            loading = false;
                            getVideoList();
                        }
                    }
                }
            }
        });
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get Image Fetcher
        if(Home.class.isInstance(getActivity())){
            mImageFetcher= ((Home)getActivity()).getImageFetcher();
        }

        savedInBundle = savedInstanceState;
        // Without a saved list (the first answer had not come) the fresh start below asks again.
        if(savedInBundle != null && savedInBundle.containsKey("ARRAY_LIST")){
            // The unchecked cast relies on onSaveInstanceState having stored the adapter's
            // ArrayList under this key.
            modelArrayList = (ArrayList<VideoModel>) savedInBundle.getSerializable("ARRAY_LIST");
            NEXT_PAGE_TOKEN = savedInBundle.getString("NEXT_PAGE_TOKEN4");
            lastPage = savedInBundle.getInt("PAGE_NO");
            total_record = savedInBundle.getInt("total_record4");

            if (modelArrayList != null && modelArrayList.size() > 0) {
                // Scrolling may fetch again only while pages remain.
                loading = NEXT_PAGE_TOKEN != null && total_record != modelArrayList.size();
                // A lastPage of 0, or no existing adapter, builds a new adapter over the restored
                // rows; an existing adapter with a non-zero lastPage gets them appended instead.
                if(lastPage == 0){
                    recyclerAdapter = new RecyclerAdapter(getActivity(), modelArrayList, total_record, mImageFetcher);
                    videoList.setAdapter(recyclerAdapter);
                }else{
                    if(recyclerAdapter == null){
                        recyclerAdapter = new RecyclerAdapter(getActivity(), modelArrayList, total_record, mImageFetcher);
                        videoList.setAdapter(recyclerAdapter);
                    }else{
                        recyclerAdapter.addAll(modelArrayList);
                    }
                }
                videoList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }else{
                // Reached when the restored list is null or empty: no fetch is started and the
                // empty image is shown.
                videoList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        }else{
            // With no saved list, paging restarts from the first page; the static token must be
            // cleared because another instance may have left it set.
            NEXT_PAGE_TOKEN = "";
            lastPage = 0;
            getVideoList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved only when an adapter exists and has rows, so a restore after an
        // unanswered first request falls through to a fresh fetch.
        if(recyclerAdapter != null) {
            if (recyclerAdapter.getArrayList().size() > 0) {
                outState.putSerializable("ARRAY_LIST", recyclerAdapter.getArrayList());
            }
        }
        // Token, page counter and total are saved even without a list, but onActivityCreated reads
        // them only when the list key is present.
        outState.putString("NEXT_PAGE_TOKEN4", NEXT_PAGE_TOKEN);
        outState.putInt("PAGE_NO", lastPage);
        outState.putInt("total_record4", total_record);
    }


    /**
     * Requests one page of at most 25 most-popular videos for the stored language and region,
     * starting from NEXT_PAGE_TOKEN, and on success turns the items into VideoModel rows for the
     * adapter. It must run after onCreateView, because the handlers touch the views.
     */
    private void getVideoList()
    {
        // One-element arrays act as holders the anonymous listener can assign into, since it may
        // only capture final locals.
        final JSONObject jsonObjectMain[] = new JSONObject[1];
        final JSONObject jsonObjectPageInfo[] = new JSONObject[1];
        final JSONArray jsonArrayItems[] = new JSONArray[1];
        final JSONObject jsonObjectSnippet[] = new JSONObject[1];
        final JSONObject jsonContentDetails[] = new JSONObject[1];

        // Language and region come from preferences, defaulting to en and US; an empty token asks
        // for the first page.
        String URL = String.format("https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails&hl=%s&chart=mostPopular&maxResults=25&pageToken=%s&regionCode=%s&fields=items,nextPageToken,pageInfo&videoCategoryId=%s&key=YOUR_API_KEY",
                Pref.getValue(getActivity(), "pref_language_code", "en"),
                NEXT_PAGE_TOKEN,
                Pref.getValue(getActivity(), "pref_location_code", "US"),
                AppConstants.ID_NEWS_CATEGORY);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only this answer's items are added below; an answer without any
                            // adds none.
                            modelArrayList = new ArrayList<>();
                            jsonObjectMain[0] = new JSONObject(response);

                            // The last page has no nextPageToken: the token becomes null and
                            // paging ends.
                            NEXT_PAGE_TOKEN = jsonObjectMain[0].optString("nextPageToken", null);

                            if(jsonObjectMain[0].has("pageInfo")){
                                jsonObjectMain[0].getString("pageInfo");
                                jsonObjectPageInfo[0] = jsonObjectMain[0].getJSONObject("pageInfo");

                                // getInt throws JSONException if totalResults is missing, which
                                // sends the answer to the catch block.
                                total_record = jsonObjectPageInfo[0].getInt("totalResults");

                                if(total_record > 0 ){

                                    if(jsonObjectMain[0].has("items")){
                                        jsonObjectMain[0].getString("items");
                                        jsonArrayItems[0] = jsonObjectMain[0].getJSONArray("items");

                                        modelArrayList = new ArrayList<>();

                                        int numberOfItemsInResp = jsonArrayItems[0].length();
                                        for (int i = 0; i < numberOfItemsInResp; i++) {
                                            JSONObject mJSONJsonObjectItem = jsonArrayItems[0].getJSONObject(i);

                                            VideoModel mVideoModel = new VideoModel();
                                            // getString throws if id or any of the snippet fields
                                            // below is missing, so one incomplete item sends the
                                            // whole answer to the catch block and none of its
                                            // items are shown.
                                            mVideoModel.mVideoID = mJSONJsonObjectItem.getString("id");

                                            if (mJSONJsonObjectItem.has("snippet")) {
                                                jsonObjectSnippet[0] = mJSONJsonObjectItem.getJSONObject("snippet");
                                                mVideoModel.channelId = jsonObjectSnippet[0].getString("channelId");
                                                mVideoModel.mChannelTitle = jsonObjectSnippet[0].getString("channelTitle");
                                                mVideoModel.mTitle = jsonObjectSnippet[0].getString("title");
                                                mVideoModel.mDescription = jsonObjectSnippet[0].getString("description");

                                                // Each thumbnail size is optional; a missing one
                                                // leaves that field unset.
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

                                            if (mJSONJsonObjectItem.has("contentDetails")) {
                                                jsonContentDetails[0] = mJSONJsonObjectItem.getJSONObject("contentDetails");
                                                // Keeps the ISO 8601 duration without its PT prefix;
                                                // for example, PT4M13S becomes 4M13S.
                                                mVideoModel.duration = jsonContentDetails[0].getString("duration").replace("PT","");
                                            }

                                            modelArrayList.add(mVideoModel);
                                        }


                                    }


                                    // The list is shown whenever totalResults is positive, even if
                                    // items was absent and no row is added.
                                    videoList.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.GONE);
                                }else{
                                    // A totalResults of zero shows the empty image instead of the
                                    // list.
                                    videoList.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }

                            }





                            // An answer that yields no rows leaves the adapter and the loading
                            // flag unchanged.
                            if (modelArrayList != null && modelArrayList.size() > 0) {

                                // lastPage is still zero only before the first downward scroll, so
                                // this branch replaces any adapter with one over this page.
                                if(lastPage == 0){
                                    if (modelArrayList != null && modelArrayList.size() > 0) {
                                        recyclerAdapter = new RecyclerAdapter(getActivity(), modelArrayList, total_record, mImageFetcher);
                                        videoList.setAdapter(recyclerAdapter);
                                    }
                                }else{
                                    // Appends this page's rows to the adapter built for an earlier
                                    // page.
                                    recyclerAdapter.addAll(modelArrayList);
                                }

                                // Paging stops once the adapter holds totalResults rows or no
                                // further token exists. Example: totalResults 60 and 50 rows with
                                // a token keeps loading true; after a page of 10 more, 60 equals
                                // 60 and it turns false.
                                if(total_record == recyclerAdapter.getArrayList().size() || NEXT_PAGE_TOKEN == null){
                                    loading = false;
                                }else{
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
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD("error==>", ""+error);
                // Rows already shown stay, and the next scroll asks for the same page again.
                if (lastPage == 0) {
                    videoList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                loading = NEXT_PAGE_TOKEN != null;
            }
        });

        // 15 second timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        mRequest = stringRequest;
        // Queued on the shared Volley queue under the tag news; Volley delivers the listeners on
        // the main thread, which is why they can update views directly.
        TubePlaySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "news");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An answer still on its way would land in the views and the token of a gone fragment.
        if (mRequest != null) mRequest.cancel();
    }


}
