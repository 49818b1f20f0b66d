/*
 * Shows a paged list of popular videos from the YouTube Data API's gaming category in a
 * RecyclerView, loading more as the user scrolls to the bottom. onCreate prepares an empty list,
 * onCreateView wires the views and the scroll listener, and onActivityCreated either restores a
 * saved list with its paging state or makes the first request. getVideoList queues a Volley
 * request; its handlers parse the items, build the adapter on the first page or append to it
 * later, and decide whether another page may be fetched. The fields NEXT_PAGE_TOKEN, total_record,
 * lastPage and loading are shared by the scroll listener, the response handlers and save/restore,
 * so changing one means checking all three.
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
import com.pridara.productions.tubego.utils.Pref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamingFrament extends Fragment {


    /**
     * After a response this holds only that response's items, or the whole restored list after a
     * restore; the adapter keeps the rows gathered over all pages.
     */
    private ArrayList<VideoModel> modelArrayList=null;
    private RecyclerView videoList;
    private ImageView emptyView;
    private ProgressBar progressBar;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerAdapter recyclerAdapter;
    private ImageLoader mImageLoader;
    private ImageFetcher mImageFetcher;
    /**
     * Zero means no page has been shown yet, so the next answer creates a new adapter; any other
     * value makes answers append instead. The scroll listener raises it on each downward scroll
     * event while loading is true, so only zero versus nonzero matters.
     */
    private int lastPage=0;
    /**
     * The empty string asks for the first page; a null value means the last page has come.
     */
    private String NEXT_PAGE_TOKEN="";
    /**
     * The totalResults figure from the latest pageInfo, compared with the adapter's row count to
     * stop paging.
     */
    private int total_record=0;
    private Bundle savedInBundle=null;
    private boolean loading = true;
    /**
     * Recomputed from the layout manager on every downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Holds the most recently queued request so onDestroy can cancel it; each call to getVideoList
     * replaces it.
     */
    private StringRequest mRequest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restore in onActivityCreated may replace this list with the saved one.
        modelArrayList=new ArrayList<VideoModel>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must provide the videoList, emptyView and progressBar ids used below.
        View mView= inflater.inflate(R.layout.fragment_defalut_list, container, false);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        videoList = (RecyclerView) mView.findViewById(R.id.videoList);
        emptyView = (ImageView) mView.findViewById(R.id.emptyView);
        progressBar=(ProgressBar)mView.findViewById(R.id.progressBar);
        // The scroll listener below reads item positions from this same layout manager.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        videoList.setLayoutManager(mLinearLayoutManager);

        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Upward scrolls (dy below zero) and horizontal-only scrolls (dy zero) never
                // fetch.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLinearLayoutManager.getChildCount();
                    totalItemCount = mLinearLayoutManager.getItemCount();
                    // Example: 5 rows visible from position 20 in a list of 25 gives 5 + 20 >= 25,
                    // so the next page is requested.
                    pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

                    // The loading flag lets only one page request run at a time. It is cleared
                    // before the request and set true again after a response whose rows fall
                    // short of the reported total with pages left, or after a failed page.
                    if (loading)
                    {
                        lastPage=lastPage+1;
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            //Do pagination.. i.e. fetch new data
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
        // If the host is not a Home, mImageFetcher stays null and null is handed to the adapter.
        if (Home.class.isInstance(getActivity())) {
            mImageFetcher = ((Home) getActivity()).getImageFetcher();
        }
        savedInBundle=savedInstanceState;

        // On restore, the saved list and paging state are reused and no request is made. If no
        // list was saved (the first answer had not come), the fresh start below asks again.
        if(savedInBundle!=null && savedInBundle.containsKey("ARRAY_LIST")) {
            modelArrayList=(ArrayList<VideoModel>) savedInBundle.getSerializable("ARRAY_LIST");
            NEXT_PAGE_TOKEN=savedInBundle.getString("NEXT_PAGE_TOKEN2");
            lastPage=savedInBundle.getInt("PAGE_NO");
            total_record=savedInBundle.getInt("total_record2");

            if(modelArrayList!=null && modelArrayList.size()>0){
                // Scrolling may fetch again only while pages remain.
                loading = NEXT_PAGE_TOKEN != null && total_record != modelArrayList.size();
                // Both branches build an adapter over the restored list unless one already exists,
                // in which case the restored rows are appended to it.
                if(lastPage==0)
                {
                    recyclerAdapter = new RecyclerAdapter(getActivity(),  modelArrayList, total_record,mImageFetcher);
                    videoList.setAdapter(recyclerAdapter);
                }
                else
                {
                    if(recyclerAdapter==null)
                    {
                        recyclerAdapter = new RecyclerAdapter(getActivity(),  modelArrayList, total_record,mImageFetcher);
                        videoList.setAdapter(recyclerAdapter);
                    }
                    else
                    {
                        recyclerAdapter.addAll(modelArrayList);
                    }
                }

                videoList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            else
            {
                // Reached only when ARRAY_LIST is present but its value is null or empty.
                videoList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        }
        else{
            // The token and page are reset so the first response asks for page one and builds a
            // new adapter.
            NEXT_PAGE_TOKEN="";
            lastPage=0;
            getVideoList();
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved only when the adapter has rows. An empty adapter leaves ARRAY_LIST
        // absent, which restores as a fresh start.
        if(recyclerAdapter!=null  && recyclerAdapter.getArrayList().size()>0) {
            // The adapter's list is saved rather than modelArrayList, because modelArrayList holds
            // only the last page.
            outState.putSerializable("ARRAY_LIST", recyclerAdapter.getArrayList());
        }
        // These keys must match the ones read back in onActivityCreated.
        outState.putString("NEXT_PAGE_TOKEN2",NEXT_PAGE_TOKEN);
        outState.putInt("PAGE_NO",lastPage);
        outState.putInt("total_record2",total_record);
    }


    private void getVideoList() {
        // One-element arrays let the anonymous listeners below assign to these final locals.
        final JSONObject[] jsonObjectMain = new JSONObject[1];
        final JSONObject[] jsonObjectPageInfo = new JSONObject[1];
        final JSONArray[] jsonArrayItems = new JSONArray[1];
        final JSONObject[] jsonObjectSnippet = new JSONObject[1];
        final JSONObject[] jsonContentDetails = new JSONObject[1];

        // Language and region come from preferences, defaulting to en and US. The saved token
        // selects the page, and maxResults=25 caps each page at 25 rows.
        String URL = String.format("https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails&hl=%s&chart=mostPopular&maxResults=25&pageToken=%s&regionCode=%s&fields=items,nextPageToken,pageInfo&videoCategoryId=%s&key=YOUR_YOUTUBE_API_KEY", Pref.getValue(getActivity(),"pref_language_code","en"),NEXT_PAGE_TOKEN,Pref.getValue(getActivity(),"pref_location_code","US"),AppConstants.ID_GAMING_CATEGORY);
        // Volley delivers these callbacks on the main thread, which is why the views are changed
        // directly here.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only this answer's items are added below; an answer without any adds none.
                    modelArrayList = new ArrayList<VideoModel>();
                    jsonObjectMain[0] = new JSONObject(response);
                    // The token is kept for the next request. The last page has no
                    // nextPageToken: the token becomes null and paging ends.
                    NEXT_PAGE_TOKEN=jsonObjectMain[0].optString("nextPageToken", null);
                    // Without pageInfo, total_record keeps its old value, no items are parsed and
                    // the views are left as they were.
                    if(jsonObjectMain[0].has("pageInfo")){
                        jsonObjectMain[0].getString("pageInfo");
                        jsonObjectPageInfo[0] =jsonObjectMain[0].getJSONObject("pageInfo");
                        total_record=jsonObjectPageInfo[0].getInt("totalResults");
                        // A zero or negative totalResults shows the empty view and adds no items.
                        if(total_record>0) {
                            if (jsonObjectMain[0].has("items")) {
                                jsonObjectMain[0].getString("items");
                                jsonArrayItems[0] = jsonObjectMain[0].getJSONArray("items");
                                modelArrayList = new ArrayList<VideoModel>();
                                int numberOfItemsInResp = jsonArrayItems[0].length();
                                for (int i = 0; i < numberOfItemsInResp; i++) {
                                    JSONObject mJSONJsonObjectItem = jsonArrayItems[0].getJSONObject(i);
                                    VideoModel mVideoModel = new VideoModel();
                                    // A missing id throws JSONException. Because rows reach the
                                    // adapter only after the loop, one bad item drops the whole
                                    // page into the catch block.
                                    mVideoModel.mVideoID = mJSONJsonObjectItem.getString("id");
                                    if(mJSONJsonObjectItem.has("snippet"))
                                    {
                                        jsonObjectSnippet[0] =mJSONJsonObjectItem.getJSONObject("snippet");
                                        // When a snippet is present, these four fields are
                                        // required; any missing one throws.
                                        mVideoModel.channelId=jsonObjectSnippet[0].getString("channelId");
                                        mVideoModel.mChannelTitle=jsonObjectSnippet[0].getString("channelTitle");
                                        mVideoModel.mTitle=jsonObjectSnippet[0].getString("title");
                                        mVideoModel.mDescription=jsonObjectSnippet[0].getString("description");
                                        if(jsonObjectSnippet[0].has("thumbnails")){
                                            JSONObject mThumbnails = jsonObjectSnippet[0].getJSONObject("thumbnails");
                                            // Each thumbnail size is optional; sizes that are
                                            // absent leave that field unset.
                                            if(mThumbnails.has("default"))mVideoModel.mImage_default=mThumbnails.getJSONObject("default").getString("url");
                                            if(mThumbnails.has("medium"))mVideoModel.mImage_medium=mThumbnails.getJSONObject("medium").getString("url");
                                            if(mThumbnails.has("high"))mVideoModel.mImage_high=mThumbnails.getJSONObject("high").getString("url");
                                            if(mThumbnails.has("standard"))mVideoModel.mImage_standard=mThumbnails.getJSONObject("standard").getString("url");
                                            if(mThumbnails.has("maxres"))mVideoModel.mImage_maxres=mThumbnails.getJSONObject("maxres").getString("url");
                                        }
                                    }
                                    if(mJSONJsonObjectItem.has("contentDetails"))
                                    {
                                        jsonContentDetails[0] =mJSONJsonObjectItem.getJSONObject("contentDetails");
                                        // An ISO 8601 duration such as PT4M13S is stored as 4M13S.
                                        mVideoModel.duration=jsonContentDetails[0].getString("duration").replace("PT","");
                                    }
                                    modelArrayList.add(mVideoModel);
                                }

                            }

                            videoList.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                        }
                        else
                        {
                            videoList.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    if(modelArrayList!=null && modelArrayList.size()>0) {
                        // The first answer replaces any adapter. Later answers append, which needs
                        // recyclerAdapter to be set already.
                        if (lastPage == 0) {
                            if (modelArrayList != null && modelArrayList.size() > 0) {
                                recyclerAdapter = new RecyclerAdapter(getActivity(), modelArrayList, total_record, mImageFetcher);
                                videoList.setAdapter(recyclerAdapter);
                            }
                        } else {
                            recyclerAdapter.addAll(modelArrayList);
                        }

                        // Paging stops once the adapter holds exactly the reported total or the
                        // last page has come; until then scrolling requests the next page.
                        if (total_record == recyclerAdapter.getArrayList().size() || NEXT_PAGE_TOKEN == null) {
                            loading = false;
                        } else {
                            loading = true;
                        }
                    }

                } catch (JSONException e) {

                    // A parse failure on the first page shows the empty view instead of the list.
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
                // Rows already shown stay, and the next scroll asks for the same page again.
                if (lastPage == 0) {
                    videoList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                loading = NEXT_PAGE_TOKEN != null;
            }
        });

        // A 15-second timeout with zero retries means one attempt only; a timeout goes straight to
        // the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        mRequest = stringRequest;
        // The request runs on the app-wide queue from TubePlaySingleton, tagged "gaming".
        TubePlaySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "gaming");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An answer still on its way would land in the views of a gone fragment.
        if (mRequest != null) mRequest.cancel();
    }

}
