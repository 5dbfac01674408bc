/*
 * Feeds the activity's tab list to the ViewPager. Each page's key object is the tab's own view, so
 * pages are only added and removed and never rebuilt.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class AppManagerPagerAdapter extends PagerAdapter {

    final AppManagerActivity activity;
    AppManagerPagerAdapter(AppManagerActivity activity) {
        this.activity = activity;
    }

    public int getCount() {
        return activity.tabs.size();
    }

    public CharSequence getPageTitle(int position) {
        return getTab(position).getTitle();
    }

    public TabPage getTab(int index) {
        return (TabPage) activity.tabs.get(index);
    }

    /**
     * Adds the tab's view at child index 0 and returns that same view as the page key, which
     * isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(getTab(position).getView(), 0);
        return getTab(position).getView();
    }

    /**
     * Only detaches the view; the tab stays in the list, so instantiateItem later reattaches the
     * same view.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(getTab(position).getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
