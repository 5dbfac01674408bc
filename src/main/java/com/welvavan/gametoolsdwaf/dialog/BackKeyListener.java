/*
 * On a Back press, an open menu is closed first; with no menu open, the main frame collapses to
 * the entry button.
 */
package com.welvavan.gametoolsdwaf.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

class BackKeyListener implements OnKeyListener {

	final OverlayManager owner;

	BackKeyListener(OverlayManager owner)
	{
		this.owner = owner;
	}

	public boolean onKey(View v, int keyCode, KeyEvent e) {
		if (e.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			if (owner.menuVisible)
				owner.setMenuVisible(false);
			else
				owner.setState(18);
		}
		// Returning false leaves the event unconsumed.
		return false;
	}

}
