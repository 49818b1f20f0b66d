/*
 * Serializable record of one video, with every field a public String. VideoListArrayAdapter reads
 * the title and description from it, and tries its thumbnails in the order maxres, standard,
 * medium, default.
 */
package com.pridara.productions.tubego.default_videos.model;

import java.io.Serializable;

public class VideoModel implements Serializable {
    public String
            mTitle,
            mImage_high,
            mImage_maxres,
            mImage_medium,
            mImage_standard,
            mImage_default,
            mChannelTitle,
            mDescription,
            mViewCount,
            mPublishDate;
    public String mVideoID;
    public String mPlayListId;
    public String mImage;
    public String mViews;
    public String categoryName;


    public String channelId;
    public String categoryId;
    public String mLikeCount;
    public String mDisLikeCount;
    public String mTotalResults;
    /**
     * Raw duration text; the adapter shows it only when non-empty, formatted by
     * UIUtils.getDurationString.
     */
    public String duration;
}
