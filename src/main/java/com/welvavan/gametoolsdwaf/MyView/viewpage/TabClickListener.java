package com.welvavan.gametoolsdwaf.MyView.viewpage;

import android.support.v4.view.ViewPager;
import android.view.View;

/** A tab of PagerSlidingTabStrip turns the pager to its page. */
class TabClickListener implements View.OnClickListener {

	private final ViewPager pager;
	private final int position;

	TabClickListener(ViewPager pager, int position) {
		this.pager = pager;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		pager.setCurrentItem(position);
	}
}
