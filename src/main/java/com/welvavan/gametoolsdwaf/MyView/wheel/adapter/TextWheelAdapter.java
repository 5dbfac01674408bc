package com.welvavan.gametoolsdwaf.MyView.wheel.adapter;

import android.content.Context;

/**
 * Text items for a WheelView.
 */
public class TextWheelAdapter {
	private final String[] items;
	private final float density;
	private int textSize = 16;

	public TextWheelAdapter(Context context, String[] items) {
		this.items = items;
		this.density = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/** Size in sp. */
	public void setTextSize(int size) {
		textSize = size;
	}

	/** Size in pixels. */
	public float getTextSize() {
		return textSize * density;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return items[index];
	}
}
