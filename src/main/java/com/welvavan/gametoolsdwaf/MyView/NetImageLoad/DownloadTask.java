/*
 * Worker run on TaskExecutor's pool that turns a url into a bitmap. It tries the disk cache
 * through ImageLoader.loadFromDisk, then the network. A downloaded bitmap is saved to disk as raw
 * bytes and to the memory cache. The result, bitmap or null, is always posted to the result
 * handler.
 */
package com.welvavan.gametoolsdwaf.MyView.NetImageLoad;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.SoftReference;

import com.welvavan.gametoolsdwaf.files.FileUtil;

class DownloadTask implements Runnable {
    final ImageLoader owner;
    private final String url;
    private final Handler progressHandler;

    private final Handler resultHandler;

    DownloadTask(final ImageLoader owner, final String url, final Handler progressHandler, final Handler resultHandler) {
        this.owner = owner;
        this.url = url;
        this.progressHandler = progressHandler;
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        Bitmap bitmap = this.owner.loadFromDisk(this.url);
        if (bitmap == null) {
            byte[] bytes;
            // ImageLoader.display passes no progress handler, so that path uses the plain
            // download.
            if (this.progressHandler == null) {
                bytes = HttpDownloader.downloadBytes(this.url);
            } else {
                bytes = HttpDownloader.downloadBytesWithProgress(this.url, this.progressHandler);
            }
            if (bytes != null) {
                bitmap = BitmapUtil.decodeBitmap(bytes);
                if (bitmap != null) {
                    // Bytes are written to disk only when they decoded, so a later disk load never
                    // reads undecodable data.
                    FileUtil.writeBytes(FileUtil.getCachePath(this.url), bytes);
                }
            }
            if (bitmap != null) {
                ImageLoader.memoryCache.put(this.url, new SoftReference(bitmap));
            } else {
                Log.i("error", "download error");
            }
        }
        // Sent even on failure so BitmapHandler still removes the url from pendingUrls.
        this.resultHandler.obtainMessage(1, bitmap).sendToTarget();
    }
}
