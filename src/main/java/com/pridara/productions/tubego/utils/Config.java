/*
 * YouTube Data API request URL templates plus a share link, each filled with String.format. The %s
 * slots are positional, so arguments must follow their order in each URL. For the category listing
 * that order is hl, pageToken, regionCode, then videoCategoryId. The fields parameter trims each
 * response to what is listed.
 */
package com.pridara.productions.tubego.utils;

public class Config {
    public static final String LANGUAGE = "https://www.googleapis.com/youtube/v3/i18nLanguages?part=snippet&fields=items&key=YOUR_API_KEY";
    public static final String LOCATION = "https://www.googleapis.com/youtube/v3/i18nRegions?part=snippet&hl=%s&fields=items&key=YOUR_API_KEY";
    /**
     * maxResults=25 sets the page size; the nextPageToken returned in the response is passed back
     * as pageToken to fetch the next page.
     */
    public static final String VIDEO_LISTING_CATEGORY_WISE = "https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails&hl=%s&chart=mostPopular&maxResults=25&pageToken=%s&regionCode=%s&fields=items,nextPageToken,pageInfo&videoCategoryId=%s&key=YOUR_API_KEY";
    /**
     * Same as the category listing without videoCategoryId, so it takes three arguments: hl,
     * pageToken, regionCode.
     */
    public static final String VIDEO_LISTING_REGION_WISE = "https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails&chart=mostPopular&hl=%s&maxResults=25&pageToken=%s&regionCode=%s&fields=items,nextPageToken,pageInfo&key=YOUR_API_KEY";
    public static final String VIDEO_CATEGORY = "https://www.googleapis.com/youtube/v3/videoCategories?part=snippet&regionCode=%s&hl=%s&key=YOUR_API_KEY";
    /**
     * Five arguments: query, page token, language, region code, safe search value. The query text
     * goes straight into the URL, so it must already be URL-encoded.
     */
    public static final String VIDEO_SEARCH = "https://www.googleapis.com/youtube/v3/search?part=snippet&q=%s&maxResults=25&type=video&pageToken=%s&hl=%s&regionCode=%s&fields=items,nextPageToken,pageInfo&safeSearch=%s&key=YOUR_API_KEY";
    /**
     * Arguments in order: video ID, language, region code.
     */
    public static final String VIDEO_DETAILS = "https://www.googleapis.com/youtube/v3/videos?part=snippet,statistics,contentDetails&id=%s&hl=%s&regionCode=%s&items(id,localizations,snippet,statistics)&key=YOUR_API_KEY";
    /**
     * fields keeps only etag and videoId per item, plus the total count, so results carry no
     * titles or thumbnails. Arguments: channel ID, page token, safe search.
     */
    public static final String GET_VIDEO_LIST_CHANNEL_ID = "https://www.googleapis.com/youtube/v3/search?part=snippet&maxResults=25&channelId=%s&pageToken=%s&safeSearch=%s&type=video&fields=items(etag,id/videoId),nextPageToken,pageInfo/totalResults&key=YOUR_API_KEY";
    /**
     * Arguments in order: language, then playlist ID.
     */
    public static final String GET_PLAYLIST = "https://www.googleapis.com/youtube/v3/playlists?part=contentDetails,snippet&hl=%s&id=%s&maxResults=25&fields=items,nextPageToken,pageInfo&key=YOUR_API_KEY";
    public static final String GET_PLAYLIST_ITEM = "https://www.googleapis.com/youtube/v3/playlistItems?part=contentDetails,snippet&maxResults=25&playlistId=%s&pageToken=%s&fields=items,nextPageToken,pageInfo&key=YOUR_API_KEY";
    public static final String GET_CHANNEL_LIST = "https://www.googleapis.com/youtube/v3/channels?part=statistics,contentDetails,snippet&hl=%s&id=%s&fields=items,pageInfo&key=YOUR_API_KEY";
    /**
     * Takes a single playlist ID and builds a plain http link to the playlist page.
     */
    public static final String SHARE_PLAYLIST = "http://www.youtube.com/playlist?list=%s";
    /**
     * Six arguments: query, pageToken, relevanceLanguage, regionCode, safeSearch, and type, such
     * as an AppConstants TYPE_ value. fields keeps only item IDs.
     */
    public static final String SEARCH_PLAYLIST = "https://www.googleapis.com/youtube/v3/search?part=snippet&q=%s&pageToken=%s&relevanceLanguage=%s&regionCode=%s&safeSearch=%s&type=%s&maxResults=25&fields=items/id,nextPageToken,pageInfo&key=YOUR_API_KEY";

}
