/*
 * Drives a paginated RecyclerView of search results that may be playlists, channels or videos,
 * chosen by the pref_search_type value read on each bind and each tap. After the last item comes
 * one extra footer row, whose spinner shows while fewer items are loaded than total_records.
 * addAll appends to the same list the caller passed in, notifies per item, then rebinds the
 * footer. Tapping a row opens PlaylistItem for playlists and channels, or VideoDetail for videos.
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
import com.pridara.productions.tubego.default_videos.PlaylistItem;
import com.pridara.productions.tubego.default_videos.VideoDetail;
import com.pridara.productions.tubego.default_videos.model.PlayListModel;
import com.pridara.productions.tubego.imageloaing.ImageFetcher;
import com.pridara.productions.tubego.utils.Pref;
import com.pridara.productions.tubego.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PlayListModel> mItemList;
    private Context mContext;
    private ImageFetcher mImageFetcher;

    /**
     * Row type codes returned by getItemViewType and switched on in onCreateViewHolder; the footer
     * is the only row of the loading type.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Expected number of results, fixed at construction; the footer hides its spinner once the
     * list holds exactly this many items.
     */
    private int total_records = 0;


    public PlayListAdapter(Context context, ArrayList<PlayListModel> videoModels, int total_records, ImageFetcher imageFetcher) {
        this.mItemList = videoModels;
        this.mContext = context;
        this.total_records = total_records;
        this.mImageFetcher = imageFetcher;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two defined, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            Context context = parent.getContext();
            View mView = LayoutInflater.from(context).inflate(R.layout.playlist_row_item, parent, false);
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
            // An exception while binding an item row is printed and swallowed, so the row keeps
            // whatever was set before the failure.
            try {
                ((TextView)((RecyclerItemViewHolder)viewHolder).imgTitle).setText(mItemList.get(position).mTitle);
                // The search type decides the two lower text lines. Playlists show channel name
                // and video count, channels show subscriber and video counts, and videos show
                // channel name with a duration badge. The badge is hidden for playlists and
                // channels.
                if(Pref.getValue(mContext, "pref_search_type", "video").equals("playlist")){
                    ((RecyclerItemViewHolder) viewHolder).txtChannelTitle.setText(mItemList.get(position).mChannelTitle);
                    ((RecyclerItemViewHolder) viewHolder).txtVideoCount.setText(mItemList.get(position).videoCount+" videos");
                    ((RecyclerItemViewHolder) viewHolder).itemDurationView.setVisibility(View.GONE);
                }else if(Pref.getValue(mContext, "pref_search_type", "video").equals("channel")){
                    ((RecyclerItemViewHolder) viewHolder).txtChannelTitle.setText(mItemList.get(position).subScriberCount+" subscribers");
                    ((RecyclerItemViewHolder) viewHolder).txtVideoCount.setText(mItemList.get(position).videoCount+" videos");
                    ((RecyclerItemViewHolder) viewHolder).itemDurationView.setVisibility(View.GONE);
                }else if(Pref.getValue(mContext, "pref_search_type", "video").equals("video")){
                    ((RecyclerItemViewHolder)viewHolder).txtChannelTitle.setText(mItemList.get(position).mChannelTitle);
                    // A null or empty duration hides the badge; otherwise
                    // UIUtils.getDurationString turns the stored value into the displayed text.
                    if(!TextUtils.isEmpty(mItemList.get(position).duration)){
                        ((RecyclerItemViewHolder)viewHolder).itemDurationView.setVisibility(View.VISIBLE);
                        ((RecyclerItemViewHolder)viewHolder).itemDurationView.setText(UIUtils.getDurationString(mItemList.get(position).duration));
                    }else {
                        ((RecyclerItemViewHolder)viewHolder).itemDurationView.setVisibility(View.GONE);
                    }
                    ((RecyclerItemViewHolder)viewHolder).txtVideoCount.setVisibility(View.GONE);
                }

                // Thumbnails are tried from largest to smallest, maxres, standard, medium, then
                // default, and the first non-empty URL is loaded; an item with no maxres but a
                // standard URL loads the standard one.
                if (!TextUtils.isEmpty(mItemList.get(position).mImage_maxres)) {
                    mImageFetcher.loadImage(mItemList.get(position).mImage_maxres, (ImageView) ((RecyclerItemViewHolder)viewHolder).imgVideo);
                } else if (!TextUtils.isEmpty(mItemList.get(position).mImage_standard)) {
                    mImageFetcher.loadImage(mItemList.get(position).mImage_standard, (ImageView) ((RecyclerItemViewHolder)viewHolder).imgVideo);
                } else if (!TextUtils.isEmpty(mItemList.get(position).mImage_medium)) {
                    mImageFetcher.loadImage(mItemList.get(position).mImage_medium, (ImageView) ((RecyclerItemViewHolder)viewHolder).imgVideo);
                } else if (!TextUtils.isEmpty(mItemList.get(position).mImage_default)) {
                    mImageFetcher.loadImage(mItemList.get(position).mImage_default, (ImageView) ((RecyclerItemViewHolder)viewHolder).imgVideo);
                }
                ((RecyclerItemViewHolder) viewHolder).card_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The search type is read again at tap time, so the setting at that
                        // moment, not at bind time, picks the screen to open.
                        if(Pref.getValue(mContext, "pref_search_type","video").equals("playlist")){
                            // A playlist whose videoCount is the string "0" opens nothing;
                            // videoCount must be non-null here since equals is called on it.
                            if(!mItemList.get(position).videoCount.equals("0")){
                                Intent transitionIntent = new Intent(mContext, PlaylistItem.class);
                                transitionIntent.putExtra("PLAYLIST_ID", mItemList.get(position).Id);
                                transitionIntent.putExtra("MODE", "1");
                                transitionIntent.putExtra("PLAYLIST_TITLE", mItemList.get(position).mTitle);
                                mContext.startActivity(transitionIntent);
                            }

                        }else if(Pref.getValue(mContext, "pref_search_type","video").equals("channel")){
                            // Channels open the same PlaylistItem screen but with MODE "2", and
                            // the channel's Id still travels under the PLAYLIST_ID key.
                            if(!mItemList.get(position).videoCount.equals("0")){
                                Intent transitionIntent = new Intent(mContext, PlaylistItem.class);
                                transitionIntent.putExtra("PLAYLIST_ID", mItemList.get(position).Id);
                                transitionIntent.putExtra("MODE", "2");
                                transitionIntent.putExtra("PLAYLIST_TITLE", mItemList.get(position).mTitle);
                                mContext.startActivity(transitionIntent);
                            }
                        }else if(Pref.getValue(mContext, "pref_search_type","video").equals("video")){
                            // Videos open VideoDetail with the item's Id and its position in this
                            // list as place_id.
                            Intent transitionIntent = new Intent(mContext, VideoDetail.class);
                            transitionIntent.putExtra("place_id", position);
                            transitionIntent.putExtra("VIDEO_ID", mItemList.get(position).Id);
                            mContext.startActivity(transitionIntent);
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            // Example: with total_records 50, the spinner shows while 20 or 40 items are loaded
            // and is hidden at exactly 50.
            loadingViewHolder.progressBar.setIndeterminate(true);
            if (mItemList.size() == total_records) {
                loadingViewHolder.progressBar.setVisibility(View.GONE);
            } else {
                loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }
    }

    /**
     * Returns the list itself, not a copy, so changes made through it change what the adapter
     * shows.
     */
    public ArrayList<PlayListModel> getArrayList() {
        return mItemList;
    }

    static class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
        public View imgVideo;
        public View imgTitle;
        public TextView txtChannelTitle;
        public TextView itemDurationView;
        public TextView txtVideoCount;
        public CardView card_container;

        public RecyclerItemViewHolder(View convertView) {
            super(convertView);
            card_container = (CardView) convertView.findViewById(R.id.card_container);
            imgVideo = convertView.findViewById(R.id.imgVideo);
            imgTitle = convertView.findViewById(R.id.imgTitle);
            txtChannelTitle = (TextView) convertView.findViewById(R.id.txtChannelTitle);
            itemDurationView = (TextView) convertView.findViewById(R.id.itemDurationView);
            txtVideoCount = (TextView) convertView.findViewById(R.id.txtVideoCount);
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
     * Empties the shared list and issues no notify call of its own.
     */
    public void clear() {
        mItemList.clear();
    }

    /**
     * Each appended item is announced at its new last index, which is one before the footer's
     * position.
     */
    private void add(PlayListModel item) {
        mItemList.add(item);
        notifyItemInserted(mItemList.size() - 1);
    }

    public void addAll(List<PlayListModel> videos) {
        for (PlayListModel video : videos) {
            add(video);
        }
        // The footer is bound again, so its spinner follows the new count.
        notifyItemChanged(mItemList.size());
    }

    @Override
    public int getItemCount() {
        // One more than the item count for the footer: 10 items give 11 rows, positions 0 to 9 for
        // items and 10 for the footer. A null list gives no rows at all, not even the footer.
        return mItemList == null ? 0 : mItemList.size() + 1;
    }

    /**
     * The footer sits at index size, just past the last item.
     */
    private boolean isPositionFooter(int position) {
        return position == mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }
}
