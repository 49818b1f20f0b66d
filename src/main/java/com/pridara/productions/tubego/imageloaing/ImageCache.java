package com.pridara.productions.tubego.imageloaing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Two-level cache for downloaded images: decoded bitmaps in a memory LruCache, and the raw
 * downloaded bytes as plain files (named by the MD5 of the URL) in a directory under the app's
 * cache dir. One instance is kept per activity in a retained, headless fragment, so the memory
 * cache survives configuration changes. All methods are synchronized; they are called from the
 * main thread and from ImageFetcher's background threads.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private static final String RETAIN_FRAGMENT_TAG = "ImageCacheRetainFragment";

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;
    private boolean mDiskCacheClosed;

    private ImageCache(ImageCacheParams params) {
        mDiskCacheDir = params.mDiskCacheDir;
        // The maximum size is in KB, the same unit sizeOf returns.
        mMemoryCache = new LruCache<String, Bitmap>(params.mMemCacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // At least 1, so bitmaps under 1 KB still count towards the limit. Example:
                // 200x200 ARGB_8888 is 160000 bytes, which counts as 156.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /** Returns the ImageCache held by the retained fragment, creating both when missing. */
    static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(RETAIN_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            // commitAllowingStateLoss does not throw after onSaveInstanceState; the fragment may
            // then be lost, and a later call creates a new one.
            fragmentManager.beginTransaction().add(fragment, RETAIN_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        // A fragment restored after the process was killed has no cache yet. Once a cache exists,
        // later params are ignored.
        if (fragment.mImageCache == null) {
            fragment.mImageCache = new ImageCache(params);
        }
        return fragment.mImageCache;
    }

    synchronized Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    synchronized void addBitmapToMemCache(String url, Bitmap bitmap) {
        // An existing entry is kept; the get also marks it as recently used.
        if (mMemoryCache.get(url) == null) {
            mMemoryCache.put(url, bitmap);
        }
    }

    /** (Re)opens the disk cache without I/O; the directory is made lazily on a background thread. */
    synchronized void initDiskCache() {
        // Only clears the closed flag; no files are touched.
        mDiskCacheClosed = false;
    }

    /** Returns the cached bytes for this URL, or null when absent, unreadable or closed. */
    synchronized byte[] getFromDiskCache(String url) {
        File file = new File(mDiskCacheDir, hashKey(url));
        if (mDiskCacheClosed || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readFully(in);
        } catch (IOException e) {
            Log.w(TAG, "Could not read disk cache file for " + url, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Writes to a temporary file renamed into place, so readers never see a partial file. */
    synchronized void addToDiskCache(String url, byte[] data) {
        // The directory is created here on first write. If it cannot be made, the data is simply
        // not cached.
        if (mDiskCacheClosed || (!mDiskCacheDir.isDirectory() && !mDiskCacheDir.mkdirs())) {
            return;
        }
        String name = hashKey(url);
        File tmp = null;
        OutputStream out = null;
        boolean written = false;
        try {
            // The temp file goes in the same directory, so renameTo stays on one filesystem.
            tmp = File.createTempFile(name, ".tmp", mDiskCacheDir);
            out = new FileOutputStream(tmp);
            out.write(data);
            written = true;
        } catch (IOException e) {
            Log.w(TAG, "Could not write disk cache file for " + url, e);
        } finally {
            closeQuietly(out);
        }
        // After a failed write or rename the temp file is deleted, so only complete files carry
        // the final name.
        if (tmp != null && !(written && tmp.renameTo(new File(mDiskCacheDir, name)))) {
            tmp.delete();
        }
    }

    /** Stops using the disk cache; later loads use only the network and the memory cache. */
    synchronized void close() {
        mDiskCacheClosed = true;
    }

    /** Empties the memory cache and deletes the files of the disk cache. */
    synchronized void clearCache() {
        mMemoryCache.evictAll();
        // listFiles gives null when the directory does not exist yet. Leftover .tmp files are
        // deleted too.
        File[] files = mDiskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Hex MD5 of the URL, used as the file name. */
    private static String hashKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // Signum 1 reads the digest as positive, and %032x pads leading zeros, so names are
            // always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            // Every Java platform must provide MD5 and UTF-8, so this branch is not expected to
            // run.
            return String.valueOf(url.hashCode());
        }
    }

    /**
     * Reads to the end of the stream in 8 KB chunks and leaves closing the stream to the caller.
     */
    static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Accepts null. Close errors are dropped because the data has already been read, or the failed
     * write already logged.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Settings for an ImageCache: the disk cache directory and the memory cache size. */
    public static class ImageCacheParams {
        final File mDiskCacheDir;
        int mMemCacheSizeKb;

        /**
         * @param context    any context; only its cache directory is used (not kept)
         * @param uniqueName name of the subdirectory of the cache dir, e.g. "images"
         */
        public ImageCacheParams(Context context, String uniqueName) {
            mDiskCacheDir = new File(context.getCacheDir(), uniqueName);
            // The default is a quarter of the app's maximum memory.
            setMemCacheSizePercent(0.25f);
        }

        /** Sets the memory cache size as a fraction of the app's maximum memory. */
        public void setMemCacheSizePercent(float percent) {
            // Example: a maxMemory of 256 MB gives 0.25 * 268435456 / 1024 = 65536 KB. The minimum
            // of 1 is kept because LruCache needs a positive size.
            mMemCacheSizeKb = Math.max(1, Math.round(percent * Runtime.getRuntime().maxMemory() / 1024));
        }
    }

    /** Headless fragment, retained across configuration changes, that holds the ImageCache. */
    public static class RetainFragment extends Fragment {
        ImageCache mImageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps the fragment, and so the cache, across configuration changes, but not across
            // process death.
            setRetainInstance(true);
        }
    }
}
