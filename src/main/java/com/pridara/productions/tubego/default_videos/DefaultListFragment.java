/*
 * Shows YouTube's most popular videos for the chosen language and region as a scrolling list,
 * fetched 25 at a time with Volley. getVideoList builds the request from the static page cursor,
 * parses the JSON answer into VideoModel items, and then either creates the RecyclerAdapter (first
 * page) or appends to it (later pages). The scroll listener starts the next fetch when the last
 * row is on screen and the loading flag allows it. Each answer then sets or clears that flag. The
 * cursor, page counter and total are shared between these callbacks and go into the instance state
 * bundle, so a recreated fragment that had items shows them again without sending a request.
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
import com.pridara.productions.tubego.utils.ImageLoader;
import com.pridara.productions.tubego.utils.LogUtils;
import com.pridara.productions.tubego.utils.Pref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a host activity; when that activity is Home, its ImageFetcher is handed to every adapter
 * built here, and otherwise the adapter receives null.
 */
public class DefaultListFragment extends Fragment {


    /**
     * Static, so the page cursor is shared by every instance of this fragment and survives the
     * view; onDestroy and a fresh start reset it to empty so paging restarts from the first page,
     * and it is null once the last page has come.
     */
    public static String NEXT_PAGE_TOKEN = "";
    private View mView;
    private RecyclerView videoList;
    private ImageView emptyView;
    private ProgressBar progressBar;

    private ArrayList<VideoModel> modelArrayList = null;
    private ImageLoader mImageLoader;
    private ImageFetcher mImageFetcher;

    /**
     * Zero until a downward scroll happens while loading is true; any nonzero value makes the next
     * answer append to the existing adapter instead of creating a new one. It grows by one on
     * every such scroll event, not once per fetch.
     */
    private int lastPage = 0;
    /**
     * totalResults from the latest answer's pageInfo; paging stops once the adapter holds exactly
     * this many items.
     */
    private int total_record = 0;
    private Bundle savedInBundle = null;
    private RecyclerAdapter recyclerAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True while a scroll to the end may start a fetch. It is cleared when a fetch starts, so
     * further scrolls send nothing until the answer sets it again, which happens only if more
     * pages remain.
     */
    private boolean loading = true;
    /**
     * Scratch values for the scroll listener, refreshed on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * The latest request, kept so onDestroy can cancel it.
     */
    private StringRequest mRequest;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each answer replaces this with only that answer's items, and a restore replaces it with
        // the saved full list.
        modelArrayList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_defalut_list, container, false);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        videoList = (RecyclerView) mView.findViewById(R.id.videoList);
        emptyView = (ImageView) mView.findViewById(R.id.emptyView);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);


        // The scroll listener reads the child count and first visible position from this manager,
        // so it must be the one attached to the list.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        videoList.setLayoutManager(mLinearLayoutManager);

        // Loads the next page once the list is scrolled to its end
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count; scrolling up, and calls with no movement, give dy
                // of zero or less.
                if (dy > 0) {
                    visibleItemCount = mLinearLayoutManager.getChildCount();
                    totalItemCount = mLinearLayoutManager.getItemCount();
                    pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        lastPage++;
                        // For example, 5 rows visible starting at position 20 of 25 gives 5 + 20 =
                        // 25 >= 25, so the end is on screen and the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the call, so the scroll events that follow while the
                            // answer is pending do not request the same page again.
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
    public void onDestroy() {
        super.onDestroy();
        lastPage = 0;
        NEXT_PAGE_TOKEN = "";
        // An answer still on its way would land in the views and the cursor of a gone fragment.
        if (mRequest != null) mRequest.cancel();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mImageLoader = new ImageLoader(getActivity(), R.drawable.bg_video_item);
        // Only a Home host supplies an image fetcher; any other host leaves mImageFetcher null.
        if (Home.class.isInstance(getActivity())) {
            mImageFetcher = ((Home) getActivity()).getImageFetcher();
        }

        savedInBundle = savedInstanceState;
        // The list is only saved when the adapter held items; without one (the first answer had
        // not come) the fresh start below asks again.
        if (savedInBundle != null && savedInBundle.containsKey("ARRAY_LIST")) {
            modelArrayList = (ArrayList<VideoModel>) savedInBundle.getSerializable("ARRAY_LIST");
            // May restore null, meaning the last page had already come; loading then stays false
            // below.
            NEXT_PAGE_TOKEN = savedInBundle.getString("NEXT_PAGE_TOKEN");
            lastPage = savedInBundle.getInt("PAGE_NO");
            total_record = savedInBundle.getInt("total_record");

            if (modelArrayList != null && modelArrayList.size() > 0) {
                // Scrolling may fetch again only while pages remain.
                loading = NEXT_PAGE_TOKEN != null && total_record != modelArrayList.size();
                // Both branches build a new adapter when none exists, as on a fresh instance; only
                // an existing adapter gets the restored list appended.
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
            // A fresh start clears the shared cursor, so the request asks for the first page and
            // not a page left over from another instance.
            NEXT_PAGE_TOKEN = "";
            lastPage = 0;
            getVideoList();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is read from the adapter because, after a fetch, modelArrayList holds only the
        // last answer's page.
        if (recyclerAdapter != null) {
            if (recyclerAdapter.getArrayList().size() > 0) {
                outState.putSerializable("ARRAY_LIST", recyclerAdapter.getArrayList());
            }
        }
        // Saved even without a list; restore then ignores these values, because it checks for
        // ARRAY_LIST first.
        outState.putString("NEXT_PAGE_TOKEN", NEXT_PAGE_TOKEN);
        outState.putInt("PAGE_NO", lastPage);
        outState.putInt("total_record", total_record);
    }

    private void getVideoList() {
        // One-element arrays let the anonymous listener assign to these holders, which it could
        // not do with a captured local.
        final JSONObject[] jsonObjectMain = new JSONObject[1];
        final JSONObject[] jsonObjectpageInfo = new JSONObject[1];
        final JSONArray[] jsonArrayItems = new JSONArray[1];
        final JSONObject[] jsonObjectSnippet = new JSONObject[1];
        final JSONObject[] jsonContentDetails = new JSONObject[1];

        // An empty NEXT_PAGE_TOKEN asks for the first page, and the fields parameter trims the
        // answer to the three parts parsed below. Language and region come from Pref, with en and
        // US passed as the defaults.
        String URL = String.format("https://www.googleapis.com/youtube/v3/videos?part=" +
                "snippet,contentDetails&chart=mostPopular&hl=%s&maxResults=25&pageToken=%s" +
                "&regionCode=%s&fields=items,nextPageToken,pageInfo&key=YOUR_API_KEY", Pref
                .getValue(getActivity(), "pref_language_code", "en"), NEXT_PAGE_TOKEN, Pref
                .getValue(getActivity(), "pref_location_code", "US"));
        LogUtils.LOGD("====MEMEMEM====", NEXT_PAGE_TOKEN);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only this answer's items are added below; an answer without any adds none.
                    modelArrayList = new ArrayList<>();
                    jsonObjectMain[0] = new JSONObject(response);
                    // The last page has no nextPageToken: the cursor becomes null and paging ends.
                    NEXT_PAGE_TOKEN = jsonObjectMain[0].optString("nextPageToken", null);
                    // Without pageInfo, total_record keeps its previous value, and the list stays
                    // empty, so the block after it changes neither the adapter nor the views.
                    if (jsonObjectMain[0].has("pageInfo")) {
                        jsonObjectpageInfo[0] = jsonObjectMain[0].getJSONObject("pageInfo");
                        // A missing totalResults throws JSONException and lands in the catch
                        // below, so no items from this answer are shown.
                        total_record = jsonObjectpageInfo[0].getInt("totalResults");
                        LogUtils.LOGD("==========", "" + total_record);

                        // A zero total hides the list and adds no items.
                        if (total_record > 0) {
                            if (jsonObjectMain[0].has("items")) {
                                jsonObjectMain[0].getString("items");
                                jsonArrayItems[0] = jsonObjectMain[0].getJSONArray("items");

                                VideoModel mVideoModel;
                                modelArrayList = new ArrayList<>();
                                int numberOfItemsInResp = jsonArrayItems[0].length();
                                // Each item needs an id, and a snippet needs all four of its
                                // string fields; otherwise getString throws and the whole page is
                                // dropped through the catch, including items already parsed.
                                for (int i = 0; i < numberOfItemsInResp; i++) {

                                    JSONObject mJSONJsonObjectItem = jsonArrayItems[0].getJSONObject(i);
                                    mVideoModel = new VideoModel();
                                    mVideoModel.mVideoID = mJSONJsonObjectItem.getString("id");
                                    if (mJSONJsonObjectItem.has("snippet")) {
                                        jsonObjectSnippet[0] = mJSONJsonObjectItem.getJSONObject("snippet");
                                        mVideoModel.channelId = jsonObjectSnippet[0].getString("channelId");
                                        mVideoModel.mChannelTitle = jsonObjectSnippet[0].getString("channelTitle");
                                        mVideoModel.mTitle = jsonObjectSnippet[0].getString("title");
                                        mVideoModel.mDescription = jsonObjectSnippet[0].getString("description");

                                        if (jsonObjectSnippet[0].has("thumbnails")) {
                                            JSONObject mThumbnails = jsonObjectSnippet[0].getJSONObject("thumbnails");
                                            // Each thumbnail size is optional; a missing one
                                            // leaves that VideoModel field unset.
                                            if (mThumbnails.has("default")) {
                                                mVideoModel.mImage_default = mThumbnails.getJSONObject("default")
                                                        .getString("url");
                                            }
                                            if (mThumbnails.has("medium")) {
                                                mVideoModel.mImage_medium = mThumbnails.getJSONObject("medium")
                                                        .getString("url");
                                            }
                                            if (mThumbnails.has("high")) {
                                                mVideoModel.mImage_high = mThumbnails.getJSONObject("high")
                                                        .getString("url");
                                            }
                                            if (mThumbnails.has("standard")) {
                                                mVideoModel.mImage_standard = mThumbnails.getJSONObject("standard")
                                                        .getString
                                                                ("url");
                                            }
                                            if (mThumbnails.has("maxres")) {
                                                mVideoModel.mImage_maxres = mThumbnails.getJSONObject("maxres")
                                                        .getString("url");
                                            }
                                        }
                                    }
                                    if (mJSONJsonObjectItem.has("contentDetails")) {
                                        jsonContentDetails[0] = mJSONJsonObjectItem.getJSONObject("contentDetails");
                                        // Strips the ISO 8601 prefix, so PT4M13S becomes 4M13S. A
                                        // contentDetails without duration throws and drops the
                                        // page.
                                        mVideoModel.duration = jsonContentDetails[0].getString("duration").replace
                                                ("PT", "");
                                    }

                                    modelArrayList.add(mVideoModel);
                                }

                            }

                            // The list is shown even when items was missing or held nothing. The
                            // empty view is not touched here.
                            videoList.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            videoList.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    if (modelArrayList != null && modelArrayList.size() > 0) {
                        // On the first page, a new adapter replaces any earlier one; later pages
                        // append to the adapter built then.
                        if (lastPage == 0) {
                            if (modelArrayList != null && modelArrayList.size() > 0) {
                                recyclerAdapter = new RecyclerAdapter(getActivity(), modelArrayList, total_record,
                                        mImageFetcher);
                                videoList.setAdapter(recyclerAdapter);
                            }

                        } else {
                            recyclerAdapter.addAll(modelArrayList);
                        }
                        // Paging stops once the adapter holds exactly totalResults items or the
                        // last page has come; otherwise scrolling may fetch again.
                        if (total_record == recyclerAdapter.getArrayList().size() || NEXT_PAGE_TOKEN == null) {
                            loading = false;
                        } else {
                            loading = true;
                        }
                    }

                } catch (JSONException e) {
                    // A parse failure on the first page shows the empty view, and rows of earlier
                    // pages stay; a later scroll fetches again unless the last page has come.
                    e.printStackTrace();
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
                // Any Volley failure ends up here, including the single timeout the retry policy
                // below allows.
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
        // Waits up to 15000 ms with zero retries and a backoff multiplier of 1, so one timeout or
        // failure goes straight to onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        mRequest = stringRequest;
        // Handed to the shared request queue of TubePlaySingleton under the region_wise tag; the
        // listeners above run when it answers or fails.
        TubePlaySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "region_wise");
    }


}
