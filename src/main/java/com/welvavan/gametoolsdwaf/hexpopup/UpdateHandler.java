/*
 * Hides the update status window on message 257, which showStatus posts one second after showing
 * an icon.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler
{
	final UpdateTipsPopup owner;
	
	UpdateHandler(UpdateTipsPopup owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 257:
			owner.setStatusShown(false);
			break;
		}
	}
}
