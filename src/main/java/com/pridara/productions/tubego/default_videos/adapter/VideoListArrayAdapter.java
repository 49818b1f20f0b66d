/*
 * Binds VideoModel entries to list rows by inflating the layout ID it was given. It caches each
 * row's child views in a ViewHolder, stored as the row's tag, so a recycled row skips the
 * findViewById lookups. Each row shows a title, a description, a thumbnail fetched through the
 * ImageFetcher, and a formatted duration that is hidden when the duration is empty. getCount,
 * getItem and getView all read modelArrayList, the list handed in by the caller.
 */
package com.pridara.productions.tubego.default_videos.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridara.productions.tubego.R;
import com.pridara.productions.tubego.default_videos.model.VideoModel;
import com.pridara.productions.tubego.imageloaing.ImageFetcher;
import com.pridara.productions.tubego.utils.LogUtils;
import com.pridara.productions.tubego.utils.UIUtils;

import java.util.ArrayList;

public class VideoListArrayAdapter extends ArrayAdapter<VideoModel> {
    private LayoutInflater inflater = null;
    private ArrayList<VideoModel> modelArrayList;
    /**
     * Overwritten on every getView call, so it only ever refers to the holder of the row bound
     * most recently.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private ImageFetcher mImageFetcher;
    private int layoutId;

    public VideoListArrayAdapter(Context context, ArrayList<VideoModel> modelArrayList, ImageFetcher imageFetcher, int layoutId) {
        // layoutId goes to the superclass too, but getView is overridden, so ArrayAdapter's own
        // row creation is not used.
        super(context, layoutId, modelArrayList);
        mContext = context;
        this.modelArrayList = modelArrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageFetcher = imageFetcher;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return modelArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item ID, so an item's ID shifts when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public VideoModel getItem(int position) {
        return modelArrayList.get(position);
    }

    /**
     * Returns the backing list itself, so a caller changing it changes what getCount and getItem
     * report.
     */
    public ArrayList<VideoModel> getArrayList() {
        return modelArrayList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                // attachToRoot is false so the parent's layout params apply while the list view
                // itself attaches the row.
                convertView = inflater.inflate(layoutId, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imgVideo = convertView.findViewById(R.id.imgVideo);
                viewHolder.imgTitle = convertView.findViewById(R.id.imgTitle);
                viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
                viewHolder.card_container = (CardView) convertView.findViewById(R.id.card_container);
                viewHolder.itemDurationView = (TextView) convertView.findViewById(R.id.itemDurationView);
                // Storing the holder as the tag lets the else branch below recover the views of a
                // recycled row without searching for them again.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ((TextView) viewHolder.imgTitle).setText(modelArrayList.get(position).mTitle);
            viewHolder.txtDescription.setText(modelArrayList.get(position).mDescription);
            // The first non-empty URL wins, largest size first. With maxres empty and standard
            // set, standard is loaded. If all four are empty, no load is issued.
            if (!TextUtils.isEmpty(modelArrayList.get(position).mImage_maxres)) {
                mImageFetcher.loadImage(modelArrayList.get(position).mImage_maxres, (ImageView) viewHolder.imgVideo);
            } else if (!TextUtils.isEmpty(modelArrayList.get(position).mImage_standard)) {
                mImageFetcher.loadImage(modelArrayList.get(position).mImage_standard, (ImageView) viewHolder.imgVideo);
            } else if (!TextUtils.isEmpty(modelArrayList.get(position).mImage_medium)) {
                mImageFetcher.loadImage(modelArrayList.get(position).mImage_medium, (ImageView) viewHolder.imgVideo);
            } else if (!TextUtils.isEmpty(modelArrayList.get(position).mImage_default)) {
                mImageFetcher.loadImage(modelArrayList.get(position).mImage_default, (ImageView) viewHolder.imgVideo);
            }

            // When the duration is empty the view is set to GONE, so a recycled row does not show
            // the previous item's duration.
            if (!TextUtils.isEmpty(modelArrayList.get(position).duration)) {
                viewHolder.itemDurationView.setVisibility(View.VISIBLE);
                viewHolder.itemDurationView.setText(UIUtils.getDurationString(modelArrayList.get(position).duration));
            } else {
                viewHolder.itemDurationView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any failure while binding is logged, and the view is returned with whatever was set
            // before the failure.
            e.printStackTrace();
            LogUtils.LOGD(getClass().getSimpleName(), e.toString());
        }
        return convertView;
    }

    /**
     * imgVideo and imgTitle are typed as View and cast to ImageView and TextView where they are
     * used.
     */
    public class ViewHolder {
        View imgVideo;
        View imgTitle;
        TextView txtDescription;
        CardView card_container;
        TextView itemDurationView;
    }
}
