package com.welvavan.gametoolsdwaf.hexpopup;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler
{
	final HexResultPopup owner;
	
	ResultHandler(HexResultPopup which) {
		super();
		owner = which;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // Just show the layout
			owner.setShowing(true);
			break;
		case 770:
			if (msg.arg1 != 0) { // Do nothing if canceled
				if (owner.adding) {
					owner.applyOffset(msg.getData());
				} else {
					owner.applyValue(msg.getData());
				}
			}
			break;
		}
	}
}
