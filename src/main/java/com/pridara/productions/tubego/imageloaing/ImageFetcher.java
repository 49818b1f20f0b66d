package com.pridara.productions.tubego.imageloaing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs into ImageViews. A bitmap found in the memory cache is set at once;
 * otherwise a background thread reads it from the disk cache or downloads it, decodes it scaled
 * down to the fetcher's image size, caches it, and sets it on the main thread (fading in unless
 * turned off). Each ImageView only receives the bitmap of the URL it last asked for.
 */
public class ImageFetcher {
    private static final String TAG = "ImageFetcher";
    private static final int FADE_IN_TIME = 200;
    private static final int TIMEOUT_MS = 15000;

    /** Shared by all fetchers; daemon threads, so they never keep a JVM alive. */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    });

    private final Resources mResources;
    private final int mImageSize;
    /**
     * Posts finished loads back to the main thread, the only thread that may touch views.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The URL each ImageView last asked for, so recycled views don't get stale bitmaps. */
    private final Map<ImageView, String> mRequestedUrls =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /** Views whose requested URL is still being loaded, to skip repeated requests (main thread). */
    private final Set<ImageView> mLoadingViews =
            Collections.newSetFromMap(new WeakHashMap<ImageView, Boolean>());
    /**
     * Volatile because these are set on the main thread and read by background tasks.
     */
    private volatile ImageCache mImageCache;
    private volatile boolean mExitTasksEarly = false;
    private boolean mFadeInBitmap = true;

    /**
     * @param context   context used for resources
     * @param imageSize the edge, in pixels, that images are decoded to
     */
    public ImageFetcher(Context context, int imageSize) {
        mResources = context.getResources();
        mImageSize = imageSize;
    }

    /** Attaches the ImageCache kept in a retained fragment of this FragmentManager. */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
        mImageCache.initDiskCache();
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /** While true, queued loads are abandoned and finished loads are not set on their views. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * Loads the image at this URL into the view, unless that load is already under way. A null
     * URL only cancels the view's earlier request. Must be called on the main thread.
     */
    public void loadImage(Object data, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (data == null) {
            // A task still running for the old URL finds no match and discards its result.
            mRequestedUrls.remove(imageView);
            mLoadingViews.remove(imageView);
            return;
        }
        String url = String.valueOf(data);
        // A different URL replaces the request; the older task's result is then dropped.
        if (mLoadingViews.contains(imageView) && url.equals(mRequestedUrls.get(imageView))) {
            return;
        }
        // Recorded before the cache lookup, so any earlier task for this view stops matching.
        mRequestedUrls.put(imageView, url);
        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
        if (bitmap != null) {
            // A memory hit is set at once, with no fade.
            mLoadingViews.remove(imageView);
            imageView.setImageDrawable(new BitmapDrawable(mResources, bitmap));
        } else {
            // The view keeps its current drawable and stays marked until the task's main-thread
            // callback runs.
            mLoadingViews.add(imageView);
            sExecutor.execute(new LoadTask(url, imageView));
        }
    }

    /** Disk cache files are written completely when fetched, so nothing is pending here. */
    public void flushCache() {
    }

    /** Stops using the disk cache; later loads use only the network and the memory cache. */
    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.close();
        }
    }

    /** Empties the memory cache and deletes the disk cache files. */
    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    /** Reads the image from disk, or downloads and stores it, then decodes it; null on failure. */
    private Bitmap fetchBitmap(String url) {
        // Read once, so the disk read and the disk write use the same cache.
        ImageCache cache = mImageCache;
        byte[] data = cache != null ? cache.getFromDiskCache(url) : null;
        if (data == null) {
            // Only downloaded bytes are written to disk; disk hits are not rewritten.
            data = download(url);
            if (data == null) {
                return null;
            }
            if (cache != null) {
                cache.addToDiskCache(url, data);
            }
        }
        // decodeByteArray returns null for bytes it cannot decode.
        return decodeSampledBitmap(data, mImageSize);
    }

    private static byte[] download(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s for the connect and 15 s for each read.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            in = connection.getInputStream();
            return ImageCache.readFully(in);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Download of " + url + " failed", e);
            return null;
        } finally {
            ImageCache.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Decodes with the largest power-of-two inSampleSize that keeps the longer side of the
     * image at least reqSize, so the bitmap is never more than twice the requested edge.
     */
    private static Bitmap decodeSampledBitmap(byte[] data, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Example: 1280x720 with reqSize 300. 1280/2 = 640 and 1280/4 = 320 both reach 300, 1280/8
        // = 160 does not, so the sample size is 4 and the result 320x180. A reqSize of 0 or less,
        // or failed bounds (-1), leaves 1.
        while (reqSize > 0 && longer / (sampleSize * 2) >= reqSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Sets the bitmap, fading in from transparent when enabled. Runs on the main thread. */
    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(mResources, bitmap);
        if (mFadeInBitmap) {
            // Fades in from transparent; the previous drawable is replaced, not cross-faded.
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT), drawable});
            imageView.setImageDrawable(transition);
            transition.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /** Fetches one URL for one ImageView, holding the view weakly. */
    private class LoadTask implements Runnable {
        private final String mUrl;
        private final WeakReference<ImageView> mImageViewReference;

        LoadTask(String url, ImageView imageView) {
            mUrl = url;
            // Weak, so a queued task does not keep a destroyed screen's view alive.
            mImageViewReference = new WeakReference<ImageView>(imageView);
        }

        /** False while exiting early or once the view is gone or recycled for another URL. */
        private boolean isWanted() {
            ImageView view = mImageViewReference.get();
            return !mExitTasksEarly && view != null && mUrl.equals(mRequestedUrls.get(view));
        }

        @Override
        public void run() {
            ImageCache cache = mImageCache;
            Bitmap bitmap = null;
            if (isWanted()) {
                // Memory is checked again because another task for the same URL may have finished
                // in the meantime.
                bitmap = cache != null ? cache.getBitmapFromMemCache(mUrl) : null;
                if (bitmap == null && (bitmap = fetchBitmap(mUrl)) == null) {
                    Log.w(TAG, "Could not load image " + mUrl);
                } else if (cache != null) {
                    cache.addBitmapToMemCache(mUrl, bitmap);
                }
            }
            final Bitmap result = bitmap;
            // Always reported back, so an abandoned or failed load can be requested again.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mImageViewReference.get();
                    // Only a result for the view's current URL clears the loading mark, so a stale
                    // task leaves a newer request's mark in place.
                    if (imageView != null && mUrl.equals(mRequestedUrls.get(imageView))) {
                        mLoadingViews.remove(imageView);
                        // On failure, or while exiting early, the view keeps its drawable but is
                        // no longer marked as loading.
                        if (result != null && !mExitTasksEarly) {
                            setImageBitmap(imageView, result);
                        }
                    }
                }
            });
        }
    }
}
