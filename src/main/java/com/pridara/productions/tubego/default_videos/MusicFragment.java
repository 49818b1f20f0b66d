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

public class MusicFragment extends Fragment {

    private RecyclerView videoList;

    private RecyclerAdapter recyclerAdapter;
    private ProgressBar progressBar;
    private ImageView emptyView;

    private ImageLoader mImageLoader;
    private ImageFetcher mImageFetcher;
    private LinearLayoutManager mLinearLayoutManager;
    private ArrayList<VideoModel> modelArrayList = null;
    /**
     * Static, so the page token is shared by every instance of this fragment and outlives it;
     * onActivityCreated resets it to "" on a fresh start so the first request asks for page one,
     * and it is null once the last page has come.
     */
    public static String NEXT_PAGE_TOKEN = "";
    private int lastPage = 0;
    private int total_record = 0;
    private Bundle savedInBundle = null;
    /**
     * Gates paging: true allows a fetch on scroll, cleared while a request is in flight and kept
     * false once every reported record is in the adapter or the last page has come.
     */
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    private StringRequest mRequest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modelArrayList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_defalut_list, container, false);
        // permitAll lifts StrictMode checks for the whole main thread, not just this fragment.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        videoList = (RecyclerView) mView.findViewById(R.id.videoList);
        emptyView = (ImageView) mView.findViewById(R.id.emptyView);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        videoList.setLayoutManager(mLinearLayoutManager);

        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLinearLayoutManager.getChildCount();
                    totalItemCount = mLinearLayoutManager.getItemCount();
                    pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

                    // lastPage is bumped on every downward scroll while loading is true, not once
                    // per fetched page, so its only dependable meaning is zero (first page,
                    // adapter still to be built) or non-zero (append to the existing adapter).
                    if (loading) {
                        {
                            lastPage++;
                            // Fetch the next page once the last item is visible, e.g. 5 visible
                            // from position 20 with 25 items gives 25 >= 25. loading is cleared
                            // first so further scroll events cannot queue a second request before
                            // the response arrives.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                loading = false;
                                getVideoList();
                            }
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
        // The image fetcher is taken only from a Home activity; under any other host it stays null
        // when passed to the adapter.
        if (Home.class.isInstance(getActivity())) {
            mImageFetcher = ((Home) getActivity()).getImageFetcher();
        }
        savedInBundle = savedInstanceState;

        // Without a saved list (the first answer had not come) the fresh start below asks again.
        if (savedInBundle != null && savedInBundle.containsKey("ARRAY_LIST")) {
            modelArrayList = (ArrayList<VideoModel>) savedInBundle.getSerializable("ARRAY_LIST");
            NEXT_PAGE_TOKEN = savedInBundle.getString("NEXT_PAGE_TOKEN3");
            lastPage = savedInBundle.getInt("PAGE_NO");
            total_record = savedInBundle.getInt("total_record3");

            if (modelArrayList != null && modelArrayList.size() > 0) {
                // Scrolling may fetch again only while pages remain.
                loading = NEXT_PAGE_TOKEN != null && total_record != modelArrayList.size();
                // A restored non-zero page count with no adapter yet still builds a new one,
                // because onActivityCreated runs after a fresh view has been created.
                if (lastPage == 0) {
                    recyclerAdapter = new RecyclerAdapter(getActivity(), modelArrayList, total_record, mImageFetcher);
                    videoList.setAdapter(recyclerAdapter);

                } else {
                    if (recyclerAdapter == null) {
                        recyclerAdapter = new RecyclerAdapter(getActivity(), modelArrayList, total_record, mImageFetcher);
                        videoList.setAdapter(recyclerAdapter);
                    } else {
                        recyclerAdapter.addAll(modelArrayList);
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
            NEXT_PAGE_TOKEN = "";
            lastPage = 0;
            getVideoList();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved only when non-empty; on restore a missing list means a fresh fetch.
        if (recyclerAdapter != null && recyclerAdapter.getArrayList().size() > 0) {
            outState.putSerializable("ARRAY_LIST", recyclerAdapter.getArrayList());
        }
        outState.putString("NEXT_PAGE_TOKEN3", NEXT_PAGE_TOKEN);
        outState.putInt("PAGE_NO", lastPage);
        outState.putInt("total_record3", total_record);
    }

    private void getVideoList() {
        final JSONObject[] jsonObjectMain = new JSONObject[1];
        final JSONObject[] jsonObjectPageInfo = new JSONObject[1];
        final JSONArray[] jsonArrayItems = new JSONArray[1];
        final JSONObject[] jsonObjectSnippet = new JSONObject[1];
        final JSONObject[] jsonContentDetails = new JSONObject[1];

        String URL = "https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails&hl=%s&chart=mostPopular&maxResults=25&pageToken=%s&regionCode=%s&fields=items,nextPageToken,pageInfo&videoCategoryId=%s&key=YOUR_API_KEY";
        // Format order must match the placeholders: language code (default "en"), page token,
        // region code (default "US"), then category "10".
        URL = String.format(URL, Pref.getValue(getActivity(), "pref_language_code", "en"), NEXT_PAGE_TOKEN, Pref.getValue(getActivity(), "pref_location_code", "US"), AppConstants.ID_MUSIC_CATEGORY);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only this answer's items are added below; an answer without any adds none.
                    modelArrayList = new ArrayList<>();
                    jsonObjectMain[0] = new JSONObject(response);
                    // The last page has no nextPageToken: the token becomes null and paging ends.
                    NEXT_PAGE_TOKEN = jsonObjectMain[0].optString("nextPageToken", null);

                    if (jsonObjectMain[0].has("pageInfo")) {
                        // This getString result is discarded; its only effect is to throw
                        // JSONException if the key holds no value, which lands in the catch below.
                        jsonObjectMain[0].getString("pageInfo");
                        jsonObjectPageInfo[0] = jsonObjectMain[0].getJSONObject("pageInfo");
                        total_record = jsonObjectPageInfo[0].getInt("totalResults");

                        if (total_record > 0) {
                            if (jsonObjectMain[0].has("items")) {
                                jsonObjectMain[0].getString("items");
                                jsonArrayItems[0] = jsonObjectMain[0].getJSONArray("items");
                                // A new list per response: it holds only this page's items, which
                                // are then either the first adapter content or appended with
                                // addAll.
                                modelArrayList = new ArrayList<>();
                                // This is the array we will use in our adapter. We will add all the parsed data from the JSON sample into this ArrayList

                                //Store the number of items present in the response object named "items"
                                int numberOfItemsInResp = jsonArrayItems[0].length();

                                for (int i = 0; i < numberOfItemsInResp; i++) {
                                    JSONObject mJSONJsonObjectItem = jsonArrayItems[0].getJSONObject(i);
                                    VideoModel mVideoModel = new VideoModel();
                                    // getString throws if an item lacks "id", which aborts the
                                    // whole page through the catch and hides the list.
                                    mVideoModel.mVideoID = mJSONJsonObjectItem.getString("id");

                                    if (mJSONJsonObjectItem.has("snippet")) {
                                        jsonObjectSnippet[0] = mJSONJsonObjectItem.getJSONObject("snippet");
                                        mVideoModel.channelId = jsonObjectSnippet[0].getString("channelId");
                                        mVideoModel.mChannelTitle = jsonObjectSnippet[0].getString("channelTitle");
                                        mVideoModel.mTitle = jsonObjectSnippet[0].getString("title");
                                        mVideoModel.mDescription = jsonObjectSnippet[0].getString("description");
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
                                        // Strips the leading "PT" from the ISO 8601 duration, e.g.
                                        // "PT4M13S" becomes "4M13S".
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

                    // Runs even when pageInfo is missing or totalResults is zero, with no items
                    // then.
                    if (modelArrayList != null && modelArrayList.size() > 0) {
                        if (lastPage == 0) {
                            if (modelArrayList != null && modelArrayList.size() > 0) {
                                recyclerAdapter = new RecyclerAdapter(getActivity(), modelArrayList, total_record, mImageFetcher);
                                videoList.setAdapter(recyclerAdapter);
                            }
                        } else {
                            // Assumes an adapter was created by an earlier page; with lastPage
                            // non-zero and no adapter this throws a NullPointerException.
                            recyclerAdapter.addAll(modelArrayList);
                        }

                        // Paging stops when the adapter holds exactly totalResults items or the
                        // last page has come; until then scrolling requests the next page.
                        if (total_record == recyclerAdapter.getArrayList().size() || NEXT_PAGE_TOKEN == null) {
                            loading = false;
                        } else {
                            loading = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows already shown stay; a later scroll fetches again unless the last page
                    // has come.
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
                LogUtils.LOGD("error==>", "" + error);
                // Rows already shown stay, and the next scroll asks for the same page again.
                if (lastPage == 0) {
                    videoList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                loading = NEXT_PAGE_TOKEN != null;
            }

        });
        // 15 second timeout with zero retries, so a slow or failed request goes straight to the
        // error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the "music" tag, which lets requests from this fragment be told apart in
        // the shared queue.
        mRequest = stringRequest;
        TubePlaySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "music");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An answer still on its way would land in the views and the token of a gone fragment.
        if (mRequest != null) mRequest.cancel();
    }
}
