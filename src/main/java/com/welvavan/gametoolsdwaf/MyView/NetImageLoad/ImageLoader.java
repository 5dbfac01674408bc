/*
 * Coordinates network image loading for NetImageView through shared static state. display sets the
 * view's pending url and serves it from memoryCache when it can, rounding through roundedCache. On
 * a miss, loadAsync records the view weakly and starts one DownloadTask per url not already in
 * pendingUrls. BitmapHandler then finishes the job. Both caches hold soft references, so the
 * garbage collector can drop bitmaps under memory pressure. clearCache recycles and empties both
 * caches when decoding runs out of memory.
 */
package com.welvavan.gametoolsdwaf.MyView.NetImageLoad;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.welvavan.gametoolsdwaf.files.FileUtil;

public class ImageLoader {
    /**
     * Maps a url to a SoftReference of its decoded bitmap. It is synchronized because pool threads
     * write it while display reads it.
     */
    static Map memoryCache = Collections.synchronizedMap(new HashMap());
    /**
     * Keyed by url plus radius, so "img" with 8.0f becomes "img8.0" and one url can hold copies at
     * several radii.
     */
    private static Map roundedCache = Collections.synchronizedMap(new HashMap());
    /**
     * Holds weak references, so a waiting view is not kept alive here. BitmapHandler removes an
     * entry when it delivers to it or finds it cleared.
     */
    static List pendingViews = Collections.synchronizedList(new LinkedList());
    /**
     * Urls with a download in progress. The contains check keeps each url in the list at most
     * once, so views asking for the same url share one task.
     */
    static List pendingUrls = Collections.synchronizedList(new ArrayList());
    private static ImageLoader instance = null;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private void loadAsync(final NetImageView imageView, final String url, final Handler resultHandler,
                           final Handler progressHandler) {
        // The view is added even when the url is already pending, so it is served when that
        // download ends.
        ImageLoader.pendingViews.add(new WeakReference(imageView));
        if (!ImageLoader.pendingUrls.contains(url)) {
            ImageLoader.pendingUrls.add(url);
            TaskExecutor.execute(new DownloadTask(this, url, progressHandler, resultHandler));
        }
    }

    public static void clearCache() {
        Bitmap bitmap;

        // Iterates over a copy of the values rather than the live map. A recycled bitmap still
        // shown by a NetImageView is detected in its onDraw, which requests the image again.
        for (final Object ref : new ArrayList(ImageLoader.memoryCache.values())) {
            if (ref != null) {
                bitmap = (Bitmap) ((SoftReference) ref).get();
            } else {
                bitmap = null;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        ImageLoader.memoryCache.clear();
        for (final Object ref : new ArrayList(ImageLoader.roundedCache.values())) {
            if (ref != null) {
                bitmap = (Bitmap) ((SoftReference) ref).get();
            } else {
                bitmap = null;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        ImageLoader.roundedCache.clear();
        // Requests a collection right away so the recycled memory can be reclaimed before decoding
        // is retried.
        System.gc();
    }

    public Bitmap getCachedBitmap(final String url) {
        final SoftReference softReference = (SoftReference) ImageLoader.memoryCache.get(url);
        return softReference != null ? (Bitmap) softReference.get() : null;
    }

    /**
     * Reuses the rounded copy for this url and radius while its soft reference holds. Otherwise it
     * builds a new copy from the given bitmap and caches it.
     */
    public Bitmap getRoundedBitmap(final String url, final Bitmap bitmap, final float roundPx) {
        final SoftReference softReference = (SoftReference) ImageLoader.roundedCache.get(url + roundPx);
        Bitmap roundedCorners;
        if (softReference != null) {
            roundedCorners = (Bitmap) softReference.get();
        } else {
            roundedCorners = null;
        }
        if (roundedCorners == null) {
            roundedCorners = BitmapUtil.toRoundedCorners(bitmap, roundPx);
            ImageLoader.roundedCache.put(url + roundPx, new SoftReference(roundedCorners));
        }
        return roundedCorners;
    }

    public void display(final NetImageView imageView, final int imageResource, final String url,
                        final float roundPx) {
        // Set first so that BitmapHandler can match this view to the url it is waiting for.
        imageView.setPendingUrl(url);
        // 0 means no placeholder, which leaves the current image in place.
        if (imageResource != 0) {
            imageView.setImageResource(imageResource);
        }
        final Bitmap cachedBitmap = this.getCachedBitmap(url);
        if (cachedBitmap != null) {
            if (roundPx > 0.0f) {
                imageView.setImageBitmap(this.getRoundedBitmap(url, cachedBitmap, roundPx));
            } else {
                imageView.setImageBitmap(cachedBitmap);
            }
            // Cleared so that a download already running for this url does not replace the image
            // just set.
            imageView.setPendingUrl("");
            return;
        }
        // A new handler is built on each call, but it is used only if this call starts the
        // download.
        this.loadAsync(imageView, url, new BitmapHandler(url, roundPx), null);
    }

    public Bitmap loadFromDisk(final String url) {
        Bitmap bitmap = null;
        final String path = FileUtil.getCachePath(url);
        // Returns null when there is no cache file, it cannot be read, or its bytes do not decode.
        // A hit is also put in memoryCache.
        if (FileUtil.exists(path)) {
            final byte[] bytes = FileUtil.readBytes(path);
            if (bytes != null) {
                bitmap = BitmapUtil.decodeBitmap(bytes);
            }
        }
        if (bitmap != null) {
            ImageLoader.memoryCache.put(url, new SoftReference(bitmap));
        }
        return bitmap;
    }
}
