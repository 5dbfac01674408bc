/*
 * Pager adapter over the viewer's prebuilt pages list. Each page view serves as its own key
 * object. It is added to the ViewPager and loaded when instantiated, then cleared and removed when
 * destroyed.
 */
package com.welvavan.gametoolsdwaf.Screencap;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class ScreenPagerAdapter extends PagerAdapter
{
	ScreenViewrActivity viewer = null;
	
	ScreenPagerAdapter(ScreenViewrActivity v)
	{
		viewer = v;
	}
	
	@Override
	public int getCount()
	{
		return viewer.pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return (view == object);
	}

	@Override
	public CharSequence getPageTitle(int pos) { return ""; }
	
	@Override
	public Object instantiateItem(View container, int pos)
	{
		ScreenPageView page = getScreenView(pos);
        ((ViewPager) container).addView(page, 0);
        page.loadImage();
		return page;
	}
	
	@Override
	public void destroyItem(View container, int pos, Object object)
	{
		ScreenPageView page = (ScreenPageView) object;
		page.clearImage();
		((ViewPager) container).removeView(page);
	}

    public ScreenPageView getScreenView(int pos)
    {
        return (ScreenPageView) viewer.pages.get(pos);
    }

}
