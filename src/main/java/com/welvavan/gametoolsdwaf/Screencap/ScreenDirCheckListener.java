package com.welvavan.gametoolsdwaf.Screencap;

import android.view.View;
import android.widget.CheckBox;

/** The row's check box selects its item and keeps the activity's count. */
class ScreenDirCheckListener implements View.OnClickListener
{
	ScreenDirActivity activity = null;
	ScreenDirItem item = null;

	ScreenDirCheckListener(ScreenDirActivity act, ScreenDirItem item)
	{
		activity = act;
		this.item = item;
	}

	@Override
	public void onClick(View v)
	{
		item.selected = ((CheckBox) v).isChecked();
		activity.selectedCount += item.selected ? 1 : -1;
	}
}
