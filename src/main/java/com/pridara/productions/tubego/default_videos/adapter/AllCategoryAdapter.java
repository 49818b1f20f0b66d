/*
 * Shows category titles in a RecyclerView, one row per CategoryModel in the list given to the
 * constructor. The adapter keeps that list and reads from it directly. Binding writes the title
 * into the row's text view and attaches a click listener. The listener starts
 * CategorizedVideoListing with the category's id and title, marking the launch as coming from a
 * category.
 */
package com.pridara.productions.tubego.default_videos.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridara.productions.tubego.R;
import com.pridara.productions.tubego.default_videos.CategorizedVideoListing;
import com.pridara.productions.tubego.default_videos.model.CategoryModel;

import java.util.ArrayList;

public class AllCategoryAdapter extends RecyclerView.Adapter<AllCategoryAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<CategoryModel> mArrayList;

    public AllCategoryAdapter(Context mContext, ArrayList<CategoryModel> mArrayList) {
        this.mArrayList = mArrayList;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows, so no bind call ever reaches the list lookups below.
        return (mArrayList != null ? mArrayList.size() : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder mHolder, final int position) {
        // An empty title clears the recycled view's previous text.
        if (!TextUtils.isEmpty(mArrayList.get(position).mCategoryTitle)) {
            mHolder.txtTitle.setText(mArrayList.get(position).mCategoryTitle);
        } else {
            mHolder.txtTitle.setText("");
        }
        // Only the title text, not the whole row, reacts to taps; the listener reads the list at
        // the position captured when this row was bound.
        mHolder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, CategorizedVideoListing.class);
                mIntent.putExtra("COME_FROM", "CATEGORY");
                mIntent.putExtra("CATEGORY_ID", mArrayList.get(position).mCategory_ID);
                mIntent.putExtra("CATEGORY_TITLE", mArrayList.get(position).mCategoryTitle);
                mContext.startActivity(mIntent);
            }
        });
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.category_item, null);
        return new ViewHolder(view);
    }

    /**
     * Holds the row's title view, found once per inflated row so a rebind only has to set text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtTitle;

        public ViewHolder(@NonNull View view) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.txtCategories);
        }
    }
}
