/*
 * Receives HexMemoryView's messages. Message 1, sent once memory data is parsed, scrolls the list,
 * attaches the overlay and refreshes it. Message 770 applies a confirmed edit from
 * ChildInputDialog and closes the dialog.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.os.Handler;
import android.os.Message;

import com.welvavan.gametoolsdwaf.dialog.ChildInputDialog;

class HexMemoryHandler extends Handler {

	final HexMemoryView owner;

	HexMemoryHandler(HexMemoryView owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			owner.listView.setSelection(msg.arg1);
			
			owner.layoutParams.width = owner.windowManager.getDefaultDisplay().getWidth();
			owner.layoutParams.height = owner.windowManager.getDefaultDisplay().getHeight();
			owner.windowManager.addView(owner.rootView, owner.layoutParams);
			
			owner.adapter.notifyDataSetInvalidated();
			break;
			
		case 770:
			// 输入对话框确认后的回调
			if (msg.arg1 != 0) {
				// Only a nonzero arg1 applies the edit and closes the dialog; zero leaves both
				// untouched.
				owner.applyEdit(msg.getData());
				ChildInputDialog.getInstance().setShown(false, null);
			}
			break;
		}
	}
	
}
