/*
 * ImageView that shows an image from a url through ImageLoader, with an optional placeholder
 * resource and corner radius. pendingUrl names the url the view is still waiting for.
 * ImageLoader.display sets it and clears it to "" on a cache hit, and BitmapHandler clears it on
 * delivery. loadImage reads the radius when it is called, so setRoundPx must come before loadImage
 * to take effect.
 */
package com.welvavan.gametoolsdwaf.MyView.NetImageLoad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetImageView extends ImageView {
    private String pendingUrl = "";
    private int defaultRes = 0;
    private float roundPx = 0;
    private String url = "";
    private OnImageLoadListener onImageLoadListener = null;

    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetImageView(Context context) {
        super(context);
    }

    public void loadImage(String url) {
        if (url != null) {
            this.url = url;
            // Passes 0 as the placeholder, so the current image stays until the new one arrives.
            ImageLoader.getInstance().display(this, 0, this.url, roundPx);
        }
    }

    public int getDefaultRes() {
        return this.defaultRes;
    }

    public String getPendingUrl() {
        return this.pendingUrl;
    }

    public OnImageLoadListener getOnImageLoadListener() {
        return this.onImageLoadListener;
    }

    public float getRoundPx() {
        return this.roundPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // A drawable that is not a BitmapDrawable throws ClassCastException here. The catch
            // drops it, so no reload is requested.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();
            if (bitmapDrawable == null) {
                if (this.url.length() > 0) {
                    ImageLoader.getInstance().display(this, this.defaultRes, this.url, roundPx);
                }
            } else if (bitmapDrawable.getBitmap() == null || bitmapDrawable.getBitmap().isRecycled()) {
                ImageLoader.getInstance().display(this, this.defaultRes, this.url, roundPx);
            }
        } catch (Exception e) {
        }
        try {
            // A RuntimeException while drawing is swallowed, so the frame is skipped rather than
            // ending the app.
            super.onDraw(canvas);
        } catch (RuntimeException e) {
        }
    }

    public void setDefaultRes(int defaultRes) {
        this.defaultRes = defaultRes;
        this.setImageResource(defaultRes);
    }

    public void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    public void setOnImageLoadListener(OnImageLoadListener onImageLoadListener) {
        this.onImageLoadListener = onImageLoadListener;
    }

    public void setRoundPx(float roundPx) {
        this.roundPx = roundPx;
    }
}
