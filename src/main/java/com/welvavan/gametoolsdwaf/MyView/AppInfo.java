package com.welvavan.gametoolsdwaf.MyView;

import android.graphics.drawable.Drawable;

/**
 * Holder for one listed activity, filled when the dialog is built.
 */
public class AppInfo {
    public Drawable icon = null;
    public String packageName = null;
    public String activityName = null;
    public String label = null;
}
