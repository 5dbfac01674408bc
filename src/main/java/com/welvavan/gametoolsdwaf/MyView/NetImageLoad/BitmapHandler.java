/*
 * Delivers a finished download to the views waiting for it. DownloadTask posts one message whose
 * obj is the decoded bitmap or null. handleMessage then runs on the looper of the thread that
 * created this handler, which is the caller of ImageLoader.display. Each live view in
 * ImageLoader.pendingViews whose pending url matches gets the image and a listener call, has its
 * pending url cleared and is dropped from the list. Entries whose view was garbage-collected are
 * pruned. Removing the url from ImageLoader.pendingUrls at the end lets a later display call start
 * a fresh download.
 */
package com.welvavan.gametoolsdwaf.MyView.NetImageLoad;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class BitmapHandler extends Handler {
    private String url;
    private float roundPx;

    public BitmapHandler() {
    }

    public BitmapHandler(final String url, final float roundPx) {
        this.url = url;
        this.roundPx = roundPx;
    }

    @Override
    public void handleMessage(final Message message) {
        super.handleMessage(message);
        final Iterator<WeakReference> iterator = ImageLoader.pendingViews.iterator();
        final Bitmap bitmap = (Bitmap) message.obj;
        if (bitmap != null) {
            Bitmap roundedBitmap = null;
            // The radius is the one passed to the display call that started this download, so
            // every view waiting on this url gets that radius.
            if (this.roundPx > 0) {
                roundedBitmap = ImageLoader.getInstance().getRoundedBitmap(this.url,
                        bitmap, this.roundPx);
            }
            while (iterator.hasNext()) {
                final NetImageView imageView = (NetImageView) iterator.next().get();
                if (imageView != null) {
                    if (imageView.getPendingUrl().equals(this.url)) {
                        final OnImageLoadListener onImageLoadListener = imageView
                                .getOnImageLoadListener();
                        if (roundedBitmap != null) {
                            imageView.setImageBitmap(roundedBitmap);
                            // The listener receives the original bitmap, not the rounded copy.
                            if (onImageLoadListener != null) {
                                onImageLoadListener.onImageLoaded(bitmap);
                            }
                        } else {
                            imageView.setImageBitmap(bitmap);
                            if (onImageLoadListener != null) {
                                onImageLoadListener.onImageLoaded(bitmap);
                            }
                        }
                        imageView.setPendingUrl("");
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
        } else {
            // With a null bitmap the waiting views stay in the list with their pending url still
            // set.
            Log.d("bitmap null", this.url);
        }
        ImageLoader.pendingUrls.remove(this.url);
    }
}
