/*
 * Pairs the display names of four YouTube video categories with their category ID strings as
 * public constants.
 */
package com.pridara.productions.tubego.default_videos;

public class VideoCategory {

    // Music Category
    public static final String MUSIC = "Music";
    public static final String MUSIC_ID = "10";

    // Gaming Category
    public static final String GAMING = "Gaming";
    public static final String GAMING_ID = "20";

    // Education Category
    public static final String EDUCATION = "Education";
    public static final String EDUCATION_ID = "27";

    // News Category
    public static final String NEWS_POLITICS = "News & Politics";
    public static final String NEWS_POLITICS_ID = "25";

}
