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

/**
 * Process-wide caches keyed by URL. Bitmaps are held through SoftReferences, so the GC may drop
 * them under memory pressure.
 */
public class ImageLoader {
    static Map memoryCache = Collections.synchronizedMap(new HashMap());
    private static Map scaledCache = Collections.synchronizedMap(new HashMap());
    /**
     * pendingViews holds every view waiting for any URL. pendingUrls lists URLs with a download in
     * flight, so each URL is fetched once however many views ask for it.
     */
    static List pendingViews = Collections.synchronizedList(new LinkedList());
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

    /**
     * The view is queued on every call, but a task starts only for a URL that is not already
     * pending. BitmapHandler removes the URL when the result arrives.
     */
    private void loadAsync(final NetImageView imageView, final String s, final Handler handler,
                           final Handler handler2) {
        ImageLoader.pendingViews.add(new WeakReference(imageView));
        if (!ImageLoader.pendingUrls.contains(s)) {
            ImageLoader.pendingUrls.add(s);
            TaskExecutor.execute(new DownloadTask(this, s, handler2, handler));
        }
    }

    /**
     * Recycles every cached bitmap, including ones views still show. NetImageView.onDraw then sees
     * the recycled bitmap and asks for a reload.
     */
    public static void clearCache() {
        Bitmap bitmap;

        for (final Object next : new ArrayList(ImageLoader.memoryCache.values())) {
            if (next != null) {
                bitmap = (Bitmap) ((SoftReference) next).get();
            } else {
                bitmap = null;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        ImageLoader.memoryCache.clear();
        for (final Object next2 : new ArrayList(ImageLoader.scaledCache.values())) {
            if (next2 != null) {
                bitmap = (Bitmap) ((SoftReference) next2).get();
            } else {
                bitmap = null;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        ImageLoader.scaledCache.clear();
        System.gc();
    }

    public Bitmap getCachedBitmap(final String s) {
        final SoftReference softReference = (SoftReference) ImageLoader.memoryCache.get(s);
        return softReference != null ? (Bitmap) softReference.get() : null;
    }

    /**
     * Reuses the rounded copy for this url and radius while its soft reference holds. Otherwise it
     * builds a new copy from the given bitmap and caches it.
     */
    public Bitmap getRoundedBitmap(final String s, final Bitmap bitmap, final float roundPx) {
        final SoftReference softReference = (SoftReference) ImageLoader.scaledCache.get(s + roundPx);
        Bitmap roundedCorners;
        if (softReference != null) {
            roundedCorners = (Bitmap) softReference.get();
        } else {
            roundedCorners = null;
        }
        if (roundedCorners == null) {
            roundedCorners = BitmapUtil.toRoundedCorners(bitmap, roundPx);
            ImageLoader.scaledCache.put(s + roundPx, new SoftReference(roundedCorners));
        }
        return roundedCorners;
    }

    /**
     * The tag marks the view as waiting for this URL. BitmapHandler only updates views whose tag
     * still matches, so a later call with another URL wins. A memory-cache hit clears the tag at
     * once.
     */
    public void display(final NetImageView imageView, final int imageResource, final String s,
                        final float roundPx) {
        imageView.setExtendTag(s);
        if (imageResource != 0) {
            imageView.setImageResource(imageResource);
        }
        final Bitmap cachedBitmap = this.getCachedBitmap(s);
        if (cachedBitmap != null) {
            if (roundPx > 0.0f) {
                imageView.setImageBitmap(this.getRoundedBitmap(s, cachedBitmap, roundPx));
            } else {
                imageView.setImageBitmap(cachedBitmap);
            }
            imageView.setExtendTag("");
            return;
        }
        this.loadAsync(imageView, s, new BitmapHandler(s, roundPx), null);
    }

    /**
     * Reads the disk copy that DownloadTask writes. A hit also refills the memory cache. Returns
     * null when the file is absent or does not decode.
     */
    public Bitmap loadFromDisk(final String s) {
        Bitmap decodeBitmap = null;
        final String path = FileUtil.getCachePath(s);
        if (FileUtil.exists(path)) {
            final byte[] bytes = FileUtil.readBytes(path);
            if (bytes != null) {
                decodeBitmap = BitmapUtil.decodeBitmap(bytes);
            }
        }
        if (decodeBitmap != null) {
            ImageLoader.memoryCache.put(s, new SoftReference(decodeBitmap));
        }
        return decodeBitmap;
    }
}
