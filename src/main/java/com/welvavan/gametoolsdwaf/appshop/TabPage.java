/*
 * Contract for manager pages: a title for the strip, a view for the pager, a refresh on each tick
 * and onSelected when shown.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.view.View;

interface TabPage {
    String getTitle();
    View getView();
    void refresh();
    void onSelected();
}
