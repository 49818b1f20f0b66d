/*
 * Builds a category URL from the stored location and language codes and fetches it through the
 * shared Volley queue each time the view is created. It then parses the JSON "items" array into
 * CategoryModel entries, and only those marked assignable reach AllCategoryAdapter. The list,
 * progress bar and empty image share one layout. A parse error or network error shows only the
 * empty image; otherwise the list is shown.
 */
package com.pridara.productions.tubego.default_videos;

import android.os.Bundle;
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
import com.pridara.productions.tubego.default_videos.adapter.AllCategoryAdapter;
import com.pridara.productions.tubego.default_videos.model.CategoryModel;
import com.pridara.productions.tubego.utils.AppConstants;
import com.pridara.productions.tubego.utils.AppPreferences;
import com.pridara.productions.tubego.utils.Config;
import com.pridara.productions.tubego.utils.LogUtils;
import com.pridara.productions.tubego.utils.Pref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last tab: lists the region's video categories that can hold videos; a tap opens that
 * category's popular videos.
 */
public class AllCategories extends Fragment {
    private RecyclerView videoList;
    private ImageView emptyView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_defalut_list, container, false);
        videoList = (RecyclerView) mView.findViewById(R.id.videoList);
        emptyView = (ImageView) mView.findViewById(R.id.emptyView);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This runs on every onCreateView, so coming back to this tab after its view was destroyed
        // fetches the categories again.
        getCategories();
        return mView;
    }

    private void getCategories() {
        // The location code and then the language code fill Config.VIDEO_CATEGORY's placeholders
        // in that order; with nothing stored they fall back to "US" and "en".
        String URL = String.format(Config.VIDEO_CATEGORY,
                Pref.getValue(getActivity(), AppPreferences.PREF_LOCATION_CODE, "US"),
                Pref.getValue(getActivity(), AppPreferences.PREF_LANGUAGE_CODE, "en"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A response with no "items" array throws JSONException and ends in the empty
                    // view.
                    JSONArray jsonArrayItems = new JSONObject(response).getJSONArray("items");
                    ArrayList<CategoryModel> categories = new ArrayList<>();
                    for (int i = 0; i < jsonArrayItems.length(); i++) {
                        JSONObject mJSONJsonObjectItem = jsonArrayItems.getJSONObject(i);
                        JSONObject jsonObjectSnippet = mJSONJsonObjectItem.getJSONObject("snippet");
                        CategoryModel mCategoryModel = new CategoryModel();
                        // getString throws when an item has no "id" or its snippet has no "title".
                        // So one malformed item throws away the whole list, not just that entry.
                        mCategoryModel.mCategory_ID = mJSONJsonObjectItem.getString("id");
                        mCategoryModel.mCategoryTitle = jsonObjectSnippet.getString("title");
                        mCategoryModel.mChannelID = jsonObjectSnippet.optString("channelId");
                        // optBoolean gives false when "assignable" is absent, so such a category
                        // is dropped; optString gives "" for a missing channelId.
                        mCategoryModel.assignable = jsonObjectSnippet.optBoolean("assignable");
                        // Only assignable categories can hold videos.
                        if (mCategoryModel.assignable) {
                            categories.add(mCategoryModel);
                        }
                    }
                    videoList.setAdapter(new AllCategoryAdapter(getActivity(), categories));
                    videoList.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // When every item is non-assignable, the list is set visible but empty and the
                    // empty image is shown as well.
                    emptyView.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showEmptyView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD("error==>", "" + error);
                showEmptyView();
            }
        });
        // The request has a 15-second timeout, no retries and a backoff multiplier of 1, so a slow
        // or failed request goes straight to onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // The AppConstants.TAG_ALL_CATEGORIES tag lets this pending request be cancelled through
        // the queue by that tag.
        TubePlaySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, AppConstants.TAG_ALL_CATEGORIES);
    }

    private void showEmptyView() {
        videoList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
