package com.pridara.productions.tubego.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pridara.productions.tubego.default_videos.adapter.VideoListArrayAdapter;
import com.pridara.productions.tubego.default_videos.model.VideoModel;

import java.util.List;

/**
 * A ListView that asks its listener for more rows once it is scrolled to its last row, showing
 * the loading view as footer meanwhile.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {
    private View mFooter;
    private boolean mIsLoading;
    private EndlessListener mListener;
    private VideoListArrayAdapter mAdapter;

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own scroll listener. Another setOnScrollListener call would replace it
        // and stop the paging.
        setOnScrollListener(this);
    }

    public void setListener(EndlessListener listener) {
        mListener = listener;
    }

    public void setLoadingView(int resId) {
        mFooter = LayoutInflater.from(getContext()).inflate(resId, this, false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter of any other class throws ClassCastException here, after super.setAdapter has
        // already taken it.
        mAdapter = (VideoListArrayAdapter) adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Before the first layout visibleItemCount is 0, and 0 + 0 >= 0 would otherwise ask for
        // data on an empty list.
        if (mAdapter == null || mListener == null || mIsLoading || visibleItemCount == 0) {
            return;
        }
        // This is true once the last row is on screen. Setting mIsLoading blocks the many later
        // scroll events until addNewData.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            mIsLoading = true;
            // The count check keeps a second copy of the footer off the list.
            if (mFooter != null && getFooterViewsCount() == 0) {
                addFooterView(mFooter);
            }
            mListener.loadData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Appends the next page to the adapter and ends the loading state.
     */
    public void addNewData(List<VideoModel> data) {
        // The rows go into the adapter's own list, so the adapter must be notified after the
        // addAll.
        mAdapter.getArrayList().addAll(data);
        mAdapter.notifyDataSetChanged();
        // Only this clears mIsLoading. A load that never calls addNewData leaves paging stopped.
        mIsLoading = false;
    }

    /**
     * Removes the footer for good: every row is loaded.
     */
    public void setRemoveLoadingView() {
        removeFooterView(mFooter);
    }

    public interface EndlessListener {
        void loadData();
    }
}
