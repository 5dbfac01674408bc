/*
 * Closes the result popup on the back key's down event only, so one press hides it once; returning
 * false leaves the event unconsumed.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.KeyEvent;
import android.view.View;

class ResultKeyListener implements View.OnKeyListener
{
	final HexResultPopup owner;
	
	ResultKeyListener(HexResultPopup owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
			owner.setShowing(false);
		}
		return false;
	}
}
