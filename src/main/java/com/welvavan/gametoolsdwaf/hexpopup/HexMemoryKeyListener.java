/*
 * The back key dismisses the memory overlay without reopening the result popup. Returning false
 * still lets other handlers see the key.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.KeyEvent;
import android.view.View;

class HexMemoryKeyListener implements View.OnKeyListener {
	
	final HexMemoryView owner;
	
	HexMemoryKeyListener(HexMemoryView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				owner.dismiss(false);
			}
		}
		
		return false;
	}
	
}
