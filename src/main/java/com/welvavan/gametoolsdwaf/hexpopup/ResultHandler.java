/*
 * Runs popup updates on the handler's thread: what 1 carries the row list from setResults and
 * shows it, and what 770 carries an input dialog reply.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class ResultHandler extends Handler
{
	final HexResultPopup owner;
	
	ResultHandler(HexResultPopup owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // Take the new rows and show the layout
			owner.resultItems = (List<ResultItem>) msg.obj;
			owner.setShowing(true);
			break;
		case 770:
			// A non-zero arg1 means the dialog was confirmed; adding then picks offset or value
			// handling.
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
