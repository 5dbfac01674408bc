/*
 * Dismisses the update tips overlay on the back key's down event only; returning false leaves the
 * event for other handlers.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.KeyEvent;
import android.view.View;

class UpdateKeyListener implements View.OnKeyListener
{
	final UpdateTipsPopup owner;
	
	UpdateKeyListener(UpdateTipsPopup owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
			owner.setTipsShown(false);
		}
		return false;
	}
}
