/*
 * Backs a ListView of rows, each with a title and a checkbox, for picking either a language (mode
 * 1) or a location (mode 2). The checkbox state comes from the stored preference, not from taps.
 * Binding checks the row whose mCode equals the saved code, and the change listener forces any
 * toggle back to that same answer. Rows are recycled through a ViewHolder kept in the view's tag.
 * The checkbox's own tag carries the position the listener reads.
 */
package com.pridara.productions.tubego.default_videos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pridara.productions.tubego.R;
import com.pridara.productions.tubego.default_videos.model.ContentBean;
import com.pridara.productions.tubego.utils.Pref;
import com.pridara.productions.tubego.widget.CheckableRelativeLayout;

import java.util.ArrayList;

public class ContentAdapter extends BaseAdapter {

    private ArrayList<ContentBean> mArrayList;
    private Context mContext;
    private LayoutInflater inflater = null;
    private TextView mTextView;
    /**
     * With 1 rows are compared with pref_language_code and with 2 with pref_location_code; any
     * other value leaves the checkbox as the recycled row had it.
     */
    private int mode = 0;

    public ContentAdapter(Context mContext, ArrayList<ContentBean> mArrayList, TextView mTextView, int mode) {
        this.mContext = mContext;
        this.mArrayList = mArrayList;
        this.mTextView = mTextView;
        this.mode = mode;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and stored in the tag, and later binds take them back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_list_row, null);
            mViewHolder = new ViewHolder();
            mViewHolder.txtTitleContent = (TextView) convertView.findViewById(R.id.txtTitleContent);
            mViewHolder.cbContent = (CheckBox) convertView.findViewById(R.id.cbContent);
            mViewHolder.checkableRelativeLayout = (CheckableRelativeLayout) convertView.findViewById(R.id.checkableRelativeLayout);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.txtTitleContent.setText(mArrayList.get(position).mTitle);
        // The tag is set before the setChecked calls below because the previous bind's listener is
        // still attached then; if a state change fires it, it reads this new position and reaches
        // the same answer as the bind.
        mViewHolder.cbContent.setTag(position);
        if (mode == 1) {
            // mCode must be non-null, since equals is called on it; the preference falls back to
            // the same default as the requests, so the current value shows checked.
            if (mArrayList.get(position).mCode.equals(Pref.getValue(mContext, "pref_language_code", "en"))) {
                mViewHolder.cbContent.setChecked(true);
            } else if(!mArrayList.get(position).mCode.equals(Pref.getValue(mContext, "pref_language_code", "en"))){
                mViewHolder.cbContent.setChecked(false);
            }
        } else if (mode == 2) {
            if (mArrayList.get(position).mCode.equals(Pref.getValue(mContext, "pref_location_code", "US"))) {
                mViewHolder.cbContent.setChecked(true);
            } else if(!mArrayList.get(position).mCode.equals(Pref.getValue(mContext, "pref_location_code", "US"))){
                mViewHolder.cbContent.setChecked(false);
            }
        }

        // Keep the check state bound to the saved preference, ignoring user toggles
        // The listener is replaced on every bind, so a recycled row never reacts for its old
        // position.
        mViewHolder.cbContent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Worked case: the saved language is "en" and the user ticks a row whose code is
                // "fr". This call unticks it, which fires the listener once more with the same
                // result. Since setChecked with an unchanged state notifies no listener, the loop
                // ends there.
                int pos = (Integer) mViewHolder.cbContent.getTag();
                if (mode == 1) {
                    if (mArrayList.get(pos).mCode.equals(Pref.getValue(mContext, "pref_language_code", "en"))) {
                        mViewHolder.cbContent.setChecked(true);
                    } else {
                        mViewHolder.cbContent.setChecked(false);
                    }
                } else if (mode == 2) {
                    if (mArrayList.get(pos).mCode.equals(Pref.getValue(mContext, "pref_location_code", "US"))) {
                        mViewHolder.cbContent.setChecked(true);
                    } else {
                        mViewHolder.cbContent.setChecked(false);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView txtTitleContent;
        CheckBox cbContent;
        CheckableRelativeLayout checkableRelativeLayout;
    }

}
