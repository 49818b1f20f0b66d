package com.pridara.productions.tubego.utils;

import android.content.Context;

/**
 * Made with the placeholder image of the video rows; the lists load their thumbnails through
 * imageloaing.ImageFetcher.
 */
public class ImageLoader {

    public ImageLoader(Context context, int placeholderId) {
    }
}
