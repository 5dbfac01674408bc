package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.KeyEvent;
import android.view.View;

class ResultKeyListener implements View.OnKeyListener
{
	final HexResultPopup owner;
	
	ResultKeyListener(HexResultPopup which) {
		owner = which;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int k = event.getKeyCode();
		int action = event.getAction();
		if (k == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
			owner.setShowing(false);
		}
		return false;
	}
}
