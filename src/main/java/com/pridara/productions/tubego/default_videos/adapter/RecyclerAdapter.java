/*
 * Drives a paginated RecyclerView of videos, with one footer row after them. Each video row shows
 * a title, a description line, a thumbnail and a duration badge. The footer's spinner shows while
 * fewer than total_records videos are loaded. addAll appends to the list the caller passed in,
 * announces each insert and then rebinds the footer. Tapping a video row opens VideoDetail with
 * the video id and the row's position.
 */
package com.pridara.productions.tubego.default_videos.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridara.productions.tubego.R;
import com.pridara.productions.tubego.default_videos.VideoDetail;
import com.pridara.productions.tubego.default_videos.model.VideoModel;
import com.pridara.productions.tubego.imageloaing.ImageFetcher;
import com.pridara.productions.tubego.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<VideoModel> mItemList;
    private Context mContext;
    private ImageFetcher mImageFetcher;

    /**
     * Type codes shared by getItemViewType and onCreateViewHolder; only the position just past the
     * last video gets the loading type.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Expected number of videos, fixed at construction and compared with the list size whenever
     * the footer is bound.
     */
    private int total_records = 0;


    public RecyclerAdapter(Context context, ArrayList<VideoModel> videoModels, int total_records, ImageFetcher imageFetcher) {
        this.mItemList = videoModels;
        this.mContext = context;
        this.total_records = total_records;
        this.mImageFetcher = imageFetcher;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Remains null only for a view type other than the two defined here.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            Context context = parent.getContext();
            View mView = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
            viewHolder = new RecyclerItemViewHolder(mView);

        } else if (viewType == VIEW_TYPE_LOADING) {
            View mView = LayoutInflater.from(mContext).inflate(R.layout.paginate_footer, parent, false);
            viewHolder = new LoadingViewHolder(mView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof RecyclerItemViewHolder) {
            // Exceptions while binding a video row are printed and swallowed rather than passed to
            // the RecyclerView.
            try {
                ((TextView) ((RecyclerItemViewHolder) viewHolder).imgTitle).setText(mItemList.get(position).mTitle);
                // The description line prefers mDescription and falls back to the channel title
                // when the description is null or empty.
                if (!TextUtils.isEmpty(mItemList.get(position).mDescription)) {
                    ((RecyclerItemViewHolder) viewHolder).txtDescription.setText(mItemList.get(position).mDescription);
                } else if (!TextUtils.isEmpty(mItemList.get(position).mChannelTitle)) {
                    ((RecyclerItemViewHolder) viewHolder).txtDescription.setText(mItemList.get(position).mChannelTitle);
                }
                // The first non-empty thumbnail URL wins, in the order maxres, standard, medium,
                // default; a video with only a medium URL loads that one.
                if (!TextUtils.isEmpty(mItemList.get(position).mImage_maxres)) {
                    mImageFetcher.loadImage(mItemList.get(position).mImage_maxres, (ImageView) ((RecyclerItemViewHolder) viewHolder).imgVideo);
                } else if (!TextUtils.isEmpty(mItemList.get(position).mImage_standard)) {
                    mImageFetcher.loadImage(mItemList.get(position).mImage_standard, (ImageView) ((RecyclerItemViewHolder) viewHolder).imgVideo);
                } else if (!TextUtils.isEmpty(mItemList.get(position).mImage_medium)) {
                    mImageFetcher.loadImage(mItemList.get(position).mImage_medium, (ImageView) ((RecyclerItemViewHolder) viewHolder).imgVideo);
                } else if (!TextUtils.isEmpty(mItemList.get(position).mImage_default)) {
                    mImageFetcher.loadImage(mItemList.get(position).mImage_default, (ImageView) ((RecyclerItemViewHolder) viewHolder).imgVideo);
                }

                // A video without a duration hides the badge; otherwise UIUtils.getDurationString
                // formats the stored value for it.
                if (!TextUtils.isEmpty(mItemList.get(position).duration)) {
                    ((RecyclerItemViewHolder) viewHolder).itemDurationView.setVisibility(View.VISIBLE);
                    ((RecyclerItemViewHolder) viewHolder).itemDurationView.setText(UIUtils.getDurationString(mItemList.get(position).duration));
                } else {
                    ((RecyclerItemViewHolder) viewHolder).itemDurationView.setVisibility(View.GONE);
                }
                ((RecyclerItemViewHolder) viewHolder).card_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent transitionIntent = new Intent(mContext, VideoDetail.class);
                        // position is the one captured when this row was bound and is passed on as
                        // place_id beside the video id.
                        transitionIntent.putExtra("place_id", position);
                        transitionIntent.putExtra("VIDEO_ID", mItemList.get(position).mVideoID);
                        mContext.startActivity(transitionIntent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
            // Example: with total_records 30, the spinner is visible at 10 or 20 loaded videos and
            // gone once exactly 30 are in the list.
            if (mItemList.size() == total_records) {
                loadingViewHolder.progressBar.setVisibility(View.GONE);
            } else {
                loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<VideoModel> getArrayList() {
        return mItemList;
    }

    static class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
        public View imgVideo;
        public View imgTitle;
        public TextView txtDescription;
        public TextView itemDurationView;
        public CardView card_container;

        public RecyclerItemViewHolder(View convertView) {
            super(convertView);
            imgVideo = convertView.findViewById(R.id.imgVideo);
            imgTitle = convertView.findViewById(R.id.imgTitle);
            txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
            card_container = (CardView) convertView.findViewById(R.id.card_container);
            itemDurationView = (TextView) convertView.findViewById(R.id.itemDurationView);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.paginate_progress_bar);
        }
    }

    /**
     * Each new video is announced at its index, so only that row is inserted and the footer shifts
     * down one place.
     */
    private void add(VideoModel item) {
        mItemList.add(item);
        notifyItemInserted(mItemList.size() - 1);
    }

    public void addAll(List<VideoModel> videos) {
        for (VideoModel video : videos) {
            add(video);
        }
        // The footer is bound again, so its spinner follows the new count.
        notifyItemChanged(mItemList.size());
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer: 5 videos give 6 rows, with the footer at position 5; a null
        // list gives 0.
        return mItemList == null ? 0 : mItemList.size() + 1;
    }

    private boolean isPositionFooter(int position) {
        // True only at index size, the row after the last video.
        return position == mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }
}
