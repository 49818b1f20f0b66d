/*
 * Shared string constants: the preference file name, tag strings, category IDs, search result
 * types and the name of the image cache directory.
 */
package com.pridara.productions.tubego.utils;

public class AppConstants {
    public static final String PREF_FILE = "TUBEPLAY_PREF";
    public static final String TAG_ALL_CATEGORIES = "all_categories";


    public static final String TAG_LANGUAGE_LOCATION = "language_location";
    public static final String TAG_SEARCH = "search";
    public static final String TAG_VIDEO_MUSIC = "music";
    public static final String TAG_VIDEO_EDUCATION = "education";
    public static final String TAG_VIDEO_GAMING = "gaming";
    public static final String TAG_VIDEO_NEWS = "news";
    public static final String TAG_VIDEO_LIST_URL_REGION = "region_wise";
    public static final String TAG_VIDEO_DETAIL = "video_detail";


    /**
     * Kept as strings so they can fill the videoCategoryId %s slot of
     * Config.VIDEO_LISTING_CATEGORY_WISE.
     */
    public static final String ID_MUSIC_CATEGORY = "10";
    public static final String ID_EDUCATION_CATEGORY = "27";
    public static final String ID_GAMING_CATEGORY = "20";
    public static final String ID_NEWS_CATEGORY = "17";


    /**
     * These match the values the search request's type parameter accepts, as used in
     * Config.SEARCH_PLAYLIST.
     */
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_CHANNEL = "channel";
    public static final String TYPE_PLAYLIST = "playlist";
    public static final String IMAGE_CACHE_DIR = "images";
}
