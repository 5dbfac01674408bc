/*
 * Records the page just selected so the tick refreshes it, and lets that page repaint at once
 * through onSelected.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final AppManagerActivity activity;
    PageChangeListener(AppManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int index) {
        activity.currentTab = index;
        ((TabPage) activity.tabs.get(index)).onSelected();
    }

    @Override
    public void onPageScrolled(int index, float percent, int offset) { }

    @Override
    public void onPageScrollStateChanged(int index) { }
}
