package com.welvavan.gametoolsdwaf.MyView.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvavan.gametoolsdwaf.MyView.wheel.adapter.TextWheelAdapter;

/**
 * A vertical wheel of text items. It shows the current item in the middle and as many items around
 * it as visibleItems allows. A tap above or below the middle, or a drag up or down, turns it by one.
 */
public class WheelView extends View {
	private TextWheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = 1;
	private float downY = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(TextWheelAdapter adapter) {
		this.adapter = adapter;
		paint.setTextSize(adapter.getTextSize());
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes are ignored. */
	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			currentItem = index;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float moved = event.getY() - downY;
			boolean next = Math.abs(moved) > getHeight() / 4 ? moved < 0 : event.getY() > getHeight() / 2;
			setCurrentItem(currentItem + (next ? 1 : -1));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) return;
		float rowHeight = (float) getHeight() / visibleItems;
		float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
		for (int offset = -(visibleItems / 2); offset <= visibleItems / 2; offset++) {
			int index = currentItem + offset;
			if (index < 0 || index >= adapter.getItemsCount()) continue;
			paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, baseline + offset * rowHeight, paint);
		}
	}
}
