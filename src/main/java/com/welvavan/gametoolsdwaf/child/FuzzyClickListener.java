/*
 * Turns taps on the fuzzy-search result buttons into actions on the owning FuzzySearchPanel: four
 * buttons send a comparison command, and the rest open the filter input, the value-change input or
 * the hex result popup.
 */
package com.welvavan.gametoolsdwaf.child;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.hexpopup.HexResultPopup;

/**
 * 处理活动按钮点击事件
 *
 */
class FuzzyClickListener implements View.OnClickListener {

	final FuzzySearchPanel panel;
	
	FuzzyClickListener(FuzzySearchPanel p)
	{
		super();
		panel = p;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.ChildFuzzyBtnBigger:
			// Commands 1 to 4 reach fuzzyCompare with zero bounds; only the range filter sends
			// command 5 with real bounds.
			panel.sendCommand(1);
			break;
		case R.id.ChildFuzzyBtnSmall:
			panel.sendCommand(2);
			break;
		case R.id.ChildFuzzyBtnChange:
			panel.sendCommand(3);
			break;
		case R.id.ChildFuzzyBtnEquail:
			panel.sendCommand(4);
			break;
		case R.id.ChildFuzzyBtnFilter:
			panel.showFilterInput();
			break;
		case R.id.ChildFuzzyBtnHexRet:
			// Passes the panel's pid and package to the popup singleton and leaves the panel's
			// step unchanged.
			HexResultPopup.getInstance().setSource(panel.pid, panel.packageName);
			break;
		case R.id.ChildFuzzyBtnSetVal:
			panel.showChangeInput();
			break;
		}
	}
}
