/*
 * Dispatches taps in the memory overlay. The close button dismisses it and reopens the result
 * popup, and the row buttons pass their tagged position to add or edit that item.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;

class HexMemoryClickListener implements View.OnClickListener {
	
	final HexMemoryView owner;
	
	HexMemoryClickListener(HexMemoryView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ChildMemListCloseBtn:
			owner.dismiss(true);
			break;

		case R.id.ListItemMemChildAddImage:
			owner.addToResults((Integer)view.getTag());
			break;
			
		case R.id.ListItemMemChildEditImage:
			owner.editItem((Integer)view.getTag());
			break;
		}
	}
	
}
