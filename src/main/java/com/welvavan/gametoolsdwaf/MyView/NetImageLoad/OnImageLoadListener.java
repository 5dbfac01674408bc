/*
 * Callback that BitmapHandler invokes with the unrounded bitmap after a download.
 */
package com.welvavan.gametoolsdwaf.MyView.NetImageLoad;

import android.graphics.Bitmap;

public interface OnImageLoadListener {
    void onImageLoaded(final Bitmap bitmap);
}
