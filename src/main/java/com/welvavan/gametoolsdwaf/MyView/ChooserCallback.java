package com.welvavan.gametoolsdwaf.MyView;

import android.content.Intent;

/**
 * Supplies the dialog's query, filter and result.
 */
public interface ChooserCallback {
    /**
     * Called once, in the dialog constructor.
     */
    Intent createIntent();
    boolean isAppAllowed(String package_name);
    /**
     * Called before the dialog is dismissed.
     */
    void onAppSelected(AppInfo app_info);
}
