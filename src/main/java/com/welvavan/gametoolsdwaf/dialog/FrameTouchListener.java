/*
 * A press on the main frame or its inner layout closes an open menu; with no menu open, only a
 * press on the outer view collapses to the entry button.
 */
package com.welvavan.gametoolsdwaf.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class FrameTouchListener implements OnTouchListener {

	final OverlayManager owner;

	FrameTouchListener(OverlayManager owner)
	{
		this.owner = owner;
	}

	public boolean onTouch(View v, MotionEvent e) {
		// 触摸控件面板,隐藏菜单
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			if (owner.menuVisible)
				owner.setMenuVisible(false);
			else if (v.equals(owner.mainView))
				owner.setState(18);
			// Each press is consumed, whatever happened to the menu.
			return true;
		}
		return false;
	}

}
