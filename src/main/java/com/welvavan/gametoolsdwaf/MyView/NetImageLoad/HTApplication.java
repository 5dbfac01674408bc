/*
 * Keeps the application context in a static field for code without a Context, such as BitmapUtil
 * and HttpDownloader. getContext returns null until onCreate has run.
 */
package com.welvavan.gametoolsdwaf.MyView.NetImageLoad;

import android.app.Application;
import android.content.Context;

public class HTApplication extends Application {
    public static boolean enabled = false;
    private static String tag = "";
    private static int counter = 0;
    private static ImageLoadConfig imageConfig = null;
    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        if (imageConfig == null) {
            imageConfig = new ImageLoadConfig();
        }
    }
}
