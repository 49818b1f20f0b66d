/*
 * Shows a paged list of the most popular videos in one category, fetched from the YouTube Data
 * API, and loads further pages as the user scrolls to the end. onActivityCreated either restores
 * the rows, page token, page counter and total from the saved bundle or starts the first fetch.
 * getVideoList builds the request from the stored language and region preferences and the current
 * page token; its answer is parsed into VideoModel objects that either make a new adapter, when
 * lastPage is zero, or are appended to the existing one. The scroll listener, both response
 * handlers and the restore path share the loading flag, lastPage, NEXT_PAGE_TOKEN and
 * total_record, which together decide whether another fetch may start. onSaveInstanceState writes
 * these values back, and onDestroy cancels the latest request.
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
import com.pridara.productions.tubego.utils.LogUtils;
import com.pridara.productions.tubego.utils.Pref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationFragemnt extends Fragment {

    private RecyclerView videoList;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Holds only the rows parsed from the latest answer, or the full restored list after
     * recreation; the rows of all pages together live in the adapter.
     */
    private ArrayList<VideoModel> modelArrayList = null;
    private RecyclerAdapter recyclerAdapter;
    private ImageView emptyView;
    private ProgressBar progressBar;
    /**
     * Each downward scroll event raises it while loading is true, so it counts scroll events
     * rather than fetched pages. The code reads only whether it is zero: zero makes the next
     * answer build a fresh adapter, and any other value makes it append.
     */
    private int lastPage = 0;
    /**
     * Starts empty and is reset to empty before a first load; it becomes null once an answer
     * carries no nextPageToken, and both the scroll and the error paths read that null as no pages
     * left.
     */
    private String NEXT_PAGE_TOKEN = "";
    /**
     * The totalResults value of the latest answer's pageInfo, passed to the adapter and compared
     * with its row count to stop paging.
     */
    private int total_record = 0;
    private Bundle savedInBundle = null;
    private ImageFetcher mImageFetcher;
    private boolean loading = true;
    /**
     * These three scroll metrics are overwritten on every downward scroll and read only inside the
     * listener.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Only the most recent request is kept, so onDestroy cancels that one alone.
     */
    private StringRequest mRequest;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public EducationFragemnt() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list exists before any view or network callback, so a restore that finds no saved
        // list still holds a non-null, empty list.
        modelArrayList = new ArrayList<VideoModel>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mView = inflater.inflate(R.layout.fragment_defalut_list, container, false);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        videoList = (RecyclerView) mView.findViewById(R.id.videoList);
        emptyView = (ImageView) mView.findViewById(R.id.emptyView);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        // The same manager is queried by the scroll listener for its child count and first visible
        // position.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        videoList.setLayoutManager(mLinearLayoutManager);

        // Paging trigger. The loading flag is true only after a page has arrived and the adapter
        // still holds fewer rows than totalResults with pages left, or after a failed page.
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Upward or sideways scrolling never starts a fetch.
                if (dy > 0) //check for scroll down
                {
                    // The end is reached when the first visible position plus the visible count
                    // reaches the item count. For example, with 25 rows, first visible row 20 and
                    // 5 rows on screen, 20 + 5 >= 25 and the next page is requested.
                    visibleItemCount = mLinearLayoutManager.getChildCount();
                    totalItemCount = mLinearLayoutManager.getItemCount();
                    pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                    if (loading)
                    {
                        // A raised counter makes the coming answer append to the adapter instead
                        // of replacing it.
                        lastPage++;
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Cleared before the request starts so further scroll events cannot
                            // queue a duplicate fetch. The answer sets it again.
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

        // The image fetcher comes only from a Home host. With any other activity it stays null and
        // is passed to the adapter as null.
        if(Home.class.isInstance(getActivity())) {
            mImageFetcher = ((Home)getActivity()).getImageFetcher();
        }
        savedInBundle = savedInstanceState;
        // The list is stored only when it was non-empty. Without it (the first answer had not
        // come) the first load below asks again.
        if (savedInBundle != null && savedInBundle.containsKey("ARRAY_LIST")) {
            // The saved value is the ArrayList of VideoModel that onSaveInstanceState stores, so
            // the unchecked cast matches what was written.
            modelArrayList = (ArrayList<VideoModel>) savedInBundle.getSerializable("ARRAY_LIST");
            NEXT_PAGE_TOKEN = savedInBundle.getString("NEXT_PAGE_TOKEN1");
            lastPage = savedInBundle.getInt("PAGE_NO");
            total_record = savedInBundle.getInt("total_record1");
            if (modelArrayList != null && modelArrayList.size() > 0) {
                // Scrolling may fetch again only while pages remain.
                loading = NEXT_PAGE_TOKEN != null && total_record != modelArrayList.size();
                // With a zero counter a new adapter is built from the restored rows. Otherwise, an
                // adapter still held by this instance gets the rows appended, and a missing one is
                // created.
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
                // A stored but empty list shows the empty view instead of fetching again.
                videoList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }


        } else {
            // A first load starts from an empty token and a zero counter, so its answer builds a
            // new adapter.
            NEXT_PAGE_TOKEN = "";
            lastPage = 0;
            getVideoList();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter's list is saved rather than modelArrayList, because only the adapter holds
        // the rows of every page.
        if (recyclerAdapter != null && recyclerAdapter.getArrayList().size() > 0) {
            // Saved only when non-empty. The restore path treats absence as a first load.
            outState.putSerializable("ARRAY_LIST", recyclerAdapter.getArrayList());
        }
        // These values are written even when no list is saved, but the restore path reads them
        // only when the list is present.
        outState.putString("NEXT_PAGE_TOKEN1", NEXT_PAGE_TOKEN);
        outState.putInt("PAGE_NO", lastPage);
        outState.putInt("total_record1", total_record);

    }

    private void getVideoList() {
        // One-element arrays let the anonymous listener below assign results, since an inner class
        // can capture only final locals.
        final JSONObject[] jsonObjectMain = new JSONObject[1];
        final JSONObject[] jsonObjectPageInfo = new JSONObject[1];
        final JSONArray[] jsonArrayItems = new JSONArray[1];
        final JSONObject[] jsonObjectSnippet = new JSONObject[1];
        final JSONObject[] jsonContentDetails = new JSONObject[1];


        // Each request asks for 25 popular videos in the education category, in the preferred
        // language (default "en") and region (default "US"), starting at the current page token.
        String URL = String.format("https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails&hl=%s&chart=mostPopular&maxResults=25&pageToken=%s&regionCode=%s&fields=items,nextPageToken,pageInfo&videoCategoryId=%s&key=YOUR_API_KEY", Pref.getValue(getActivity(), "pref_language_code", "en"), NEXT_PAGE_TOKEN, Pref.getValue(getActivity(), "pref_location_code", "US"), AppConstants.ID_EDUCATION_CATEGORY);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only this answer's items are added below; an answer without any
                            // adds none.
                            modelArrayList = new ArrayList<VideoModel>();
                            jsonObjectMain[0] = new JSONObject(response);
                            // The last page has no nextPageToken: the token becomes null and
                            // paging ends.
                            NEXT_PAGE_TOKEN = jsonObjectMain[0].optString("nextPageToken", null);

                            if (jsonObjectMain[0].has("pageInfo")) {
                                jsonObjectMain[0].getString("pageInfo");
                                jsonObjectPageInfo[0] = jsonObjectMain[0].getJSONObject("pageInfo");
                                // A pageInfo without totalResults throws here and ends in the
                                // catch block below.
                                total_record = jsonObjectPageInfo[0].getInt("totalResults");

                                // A total of zero shows the empty view and adds no rows.
                                if (total_record > 0) {
                                    if (jsonObjectMain[0].has("items")) {
                                        jsonObjectMain[0].getString("items");
                                        jsonArrayItems[0] = jsonObjectMain[0].getJSONArray("items");
                                        modelArrayList = new ArrayList<VideoModel>();
                                        int numberOfItemsInResp = jsonArrayItems[0].length();
                                        for (int i = 0; i < numberOfItemsInResp; i++) {
                                            final JSONObject mJSONJsonObjectItem = jsonArrayItems[0].getJSONObject(i);
                                            VideoModel mVideoModel = new VideoModel();
                                            // The id and the four snippet strings are required;
                                            // any one missing throws, drops the whole page and
                                            // lands in the catch block.
                                            mVideoModel.mVideoID = mJSONJsonObjectItem.getString("id");
                                            if (mJSONJsonObjectItem.has("snippet")) {
                                                jsonObjectSnippet[0] = mJSONJsonObjectItem.getJSONObject("snippet");
                                                mVideoModel.channelId = jsonObjectSnippet[0].getString("channelId");
                                                mVideoModel.mChannelTitle = jsonObjectSnippet[0].getString("channelTitle");
                                                mVideoModel.mTitle = jsonObjectSnippet[0].getString("title");
                                                mVideoModel.mDescription = jsonObjectSnippet[0].getString("description");
                                                // Thumbnails and each of their sizes are optional,
                                                // and a missing size leaves its field unset.
                                                if (jsonObjectSnippet[0].has("thumbnails")) {
                                                    JSONObject mThumbnails = jsonObjectSnippet[0].getJSONObject("thumbnails");
                                                    if (mThumbnails.has("default"))
                                                        mVideoModel.mImage_default = mThumbnails.getJSONObject("default").getString("url");

                                                    if (mThumbnails.has("medium"))
                                                        mVideoModel.mImage_medium = mThumbnails.getJSONObject("medium").getString("url");

                                                    if (mThumbnails.has("high"))
                                                        mVideoModel.mImage_high = mThumbnails.getJSONObject("high").getString("url");

                                                    if (mThumbnails.has("standard"))
                                                        mVideoModel.mImage_standard = mThumbnails.getJSONObject("standard").getString("url");

                                                    if (mThumbnails.has("maxres"))
                                                        mVideoModel.mImage_maxres = mThumbnails.getJSONObject("maxres").getString("url");


                                                }
                                            }
                                            if (mJSONJsonObjectItem.has("contentDetails")) {
                                                jsonContentDetails[0] = mJSONJsonObjectItem.getJSONObject("contentDetails");
                                                // Removing the "PT" prefix from the ISO 8601
                                                // duration turns, for example, "PT4M13S" into
                                                // "4M13S".
                                                mVideoModel.duration = jsonContentDetails[0].getString("duration").replace("PT", "");
                                            }

                                            modelArrayList.add(mVideoModel);
                                        }
                                    }
                                    // Views switch to the list as soon as the total is positive,
                                    // even when the answer holds no items.
                                    videoList.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    videoList.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }

                            }
                            // An answer that yields no rows changes neither the adapter nor the
                            // loading flag. For example, with totalResults 60, two pages give 50
                            // rows and a token, so loading becomes true; a third page brings the
                            // count to 60 and paging stops.
                            if (modelArrayList != null && modelArrayList.size() > 0) {
                                // The inner size check repeats the outer one, so a first-page
                                // answer always replaces any earlier adapter with a new one.
                                if (lastPage == 0) {
                                    if (modelArrayList != null && modelArrayList.size() > 0) {
                                        recyclerAdapter = new RecyclerAdapter(getActivity(), modelArrayList, total_record, mImageFetcher);
                                        videoList.setAdapter(recyclerAdapter);
                                    }

                                } else {
                                    recyclerAdapter.addAll(modelArrayList);
                                }

                                // Paging stops once the adapter holds exactly totalResults rows or
                                // the last page has come. Otherwise the next scroll to the end
                                // fetches again.
                                if (total_record == recyclerAdapter.getArrayList().size() || NEXT_PAGE_TOKEN == null)
                                    loading = false;
                                else loading = true;

                            }


                        } catch (JSONException e) {
                            // Malformed JSON or a missing required key on the first page shows the
                            // empty view; rows of earlier pages stay, and a later scroll fetches
                            // again unless the last page has come.
                            e.printStackTrace();
                            if (lastPage == 0) {
                                videoList.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            loading = NEXT_PAGE_TOKEN != null;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error on the first page shows the empty view. Rows
                        // of earlier pages stay, and the next scroll asks for the same page again.
                        LogUtils.LOGD("error==>", "" + error);
                        if (lastPage == 0) {
                            videoList.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        loading = NEXT_PAGE_TOKEN != null;
                    }
                }


        );
        // Waits 15 seconds per attempt with zero retries, so one timeout goes straight to the
        // error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        // Stored so that onDestroy can cancel it.
        mRequest = stringRequest;
        // The request goes through the app-wide queue under the tag "education".
        TubePlaySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "education");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An answer still on its way would land in the views of a gone fragment.
        if (mRequest != null) mRequest.cancel();
    }

}
