package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.KeyEvent;
import android.view.View;

class UpdateKeyListener implements View.OnKeyListener
{
	final UpdateTipsPopup owner;
	
	UpdateKeyListener(UpdateTipsPopup which) {
		owner = which;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int k = event.getKeyCode();
		int action = event.getAction();
		if (k == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
			owner.setTipsShown(false);
		}
		return false;
	}
}
