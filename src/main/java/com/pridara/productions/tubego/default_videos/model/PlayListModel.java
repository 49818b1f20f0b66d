/*
 * Serializable holder for a playlist: titles, thumbnail URLs at several sizes, channel data,
 * description and counts. Every field is a public String, counts included.
 */
package com.pridara.productions.tubego.default_videos.model;

import java.io.Serializable;

public class PlayListModel implements Serializable {
    public String mTitle, mImage_high, mImage_maxres, mImage_medium, mImage_standard, mImage_default;
    public String mChannelTitle, Id;
    public String mDescription;
    public String videoCount;
    public String duration;
    public String description;
    public String channelId;
    public String subScriberCount;
}
