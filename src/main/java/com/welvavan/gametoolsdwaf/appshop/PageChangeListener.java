package com.welvavan.gametoolsdwaf.appshop;

import android.support.v4.view.bu;

class PageChangeListener implements bu {

    final AppManagerActivity activity;
    PageChangeListener(AppManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int index) {
        activity.currentTab = index;
        ((TabPage) activity.tabs.get(index)).onSelected();
    }

    @Override
    public void a(int index, float percent, int offset) { }

    @Override
    public void b(int index) { }
}
