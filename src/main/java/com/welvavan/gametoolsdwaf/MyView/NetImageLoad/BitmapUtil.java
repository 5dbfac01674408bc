/*
 * Decodes downloaded image bytes into bitmaps scaled down toward the screen size, and makes
 * rounded-corner copies. decodeBitmap calls decodeOptions, which reads only the image bounds. It
 * picks a sample size from those bounds and from the screen size, which is read once when the
 * class loads. The static block reads the application context, so HTApplication.onCreate must have
 * run before this class is first used.
 */
package com.welvavan.gametoolsdwaf.MyView.NetImageLoad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class BitmapUtil {
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /**
     * Returns the larger of the rounded height and width ratios, or 1 when the image already fits.
     * Example: a 4000x3000 image against a 1296x2304 limit gives round(1.30)=1 for height and
     * round(3.09)=3 for width, so 3.
     */
    private static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth,
                                             final int reqHeight) {
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int sampleSize;
        if (outHeight > reqHeight || outWidth > reqWidth) {
            sampleSize = Math.round((float) outHeight / reqHeight);
            final int widthRatio = Math.round((float) outWidth / reqWidth);
            if (sampleSize <= widthRatio) {
                sampleSize = widthRatio;
            }
        } else {
            sampleSize = 1;
        }
        return sampleSize;
    }

    public static Bitmap toRoundedCorners(final Bitmap bitmap, final float radius) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The output starts fully transparent, so pixels outside the rounded rectangle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // With SRC_IN the bitmap drawn next keeps only the pixels covered by the rounded
        // rectangle, which produces the rounded corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static BitmapFactory.Options decodeOptions(final byte[] data) {
        final BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        // With this flag set, the decode only fills outWidth, outHeight and outMimeType and
        // allocates no pixels.
        bitmapFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFactoryOptions);
        if (bitmapFactoryOptions.outMimeType == null
                || bitmapFactoryOptions.outMimeType.equals("image/jpeg")) {
            // JPEG or unknown types decode as RGB_565: two bytes per pixel with no alpha, half the
            // memory of ARGB_8888.
            bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        // The limit is 1.2 times the screen size in each dimension.
        bitmapFactoryOptions.inSampleSize = calculateInSampleSize(bitmapFactoryOptions,
                (int) (1.2f * BitmapUtil.screenWidth), (int) (1.2f * BitmapUtil.screenHeight));
        // Turned back off so that the returned options decode pixels.
        bitmapFactoryOptions.inJustDecodeBounds = false;
        return bitmapFactoryOptions;
    }

    public static Bitmap decodeBitmap(final byte[] data) {
        int attempt = 0;
        Bitmap bitmap = null;
        final BitmapFactory.Options decodeOptions = decodeOptions(data);
        // on out-of-memory, clear the caches and try again (two attempts)
        while (attempt < 2) {
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                        decodeOptions);
                break;
            } catch (final OutOfMemoryError outOfMemoryError) {
                Log.i("OutOfMemoryError", "out of memory, clearing mem cache");
                ImageLoader.clearCache();
                ++attempt;
            }
        }
        // Null after two out-of-memory failures, or when BitmapFactory cannot decode the bytes.
        return bitmap;
    }

    static {
        BitmapUtil.screenWidth = HTApplication.getContext().getResources().getDisplayMetrics().widthPixels;
        BitmapUtil.screenHeight = HTApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
