package com.welvavan.gametoolsdwaf.MyView.viewpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled by the adapter's page titles. A tap on a tab shows its
 * page, and a line under the current tab follows the pager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout tabsLayout;
	private final Paint indicatorPaint = new Paint();
	private ViewPager pager = null;
	private ViewPager.OnPageChangeListener delegate = null;
	private boolean indicatorTextColor = false;
	private boolean shouldExpand = false;
	private int textColor = 0xFF666666;
	private int current = 0;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		tabsLayout = new LinearLayout(context);
		addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(0xFF3399FF);
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	/** The current tab's title takes the indicator colour. */
	public void setIndicatorTextColor(boolean value) {
		indicatorTextColor = value;
		updateTabs();
	}

	/** Tabs share the strip's width equally. */
	public void setShouldExpand(boolean value) {
		shouldExpand = value;
		if (pager != null) setViewPager(pager);
	}

	public void setTextColorResource(int resId) {
		textColor = getResources().getColor(resId);
		updateTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegate = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		pager.setOnPageChangeListener(this);
		current = pager.getCurrentItem();
		tabsLayout.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 0, 24, 0);
			tab.setOnClickListener(new TabClickListener(pager, i));
			tabsLayout.addView(tab, shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabsLayout.getChildCount(); i++) {
			boolean selected = indicatorTextColor && i == current;
			((TextView) tabsLayout.getChildAt(i)).setTextColor(selected ? indicatorPaint.getColor() : textColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsLayout.getChildAt(current);
		if (tab != null) {
			canvas.drawRect(tab.getLeft(), getHeight() - 6, tab.getRight(), getHeight(), indicatorPaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		updateTabs();
		if (delegate != null) delegate.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if (delegate != null) delegate.onPageScrolled(position, offset, offsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (delegate != null) delegate.onPageScrollStateChanged(state);
	}
}
