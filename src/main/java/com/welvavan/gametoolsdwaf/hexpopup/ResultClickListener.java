/*
 * Routes clicks from the popup's toolbar buttons and from row controls to HexResultPopup by view
 * id.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;

class ResultClickListener implements View.OnClickListener
{
	final HexResultPopup owner;
	
	ResultClickListener(HexResultPopup owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ChildRetListCloseBtn:
			owner.setShowing(false);
			break;
		case R.id.ChildRetListSelectAllBtn:
			owner.selectAll();
			break;
		case R.id.ChildRetListSelectOptBtn:
			owner.editValue();
			break;
		case R.id.ChildRetListSelectDelBtn:
			owner.deleteSelected();
			break;
		case R.id.ListItemRetChildOptImage:
			// The tag is the boxed group position that ResultListAdapter.getGroupView sets on the
			// arrow image.
			owner.toggleGroup((Integer)v.getTag());
			break;
		case R.id.ListItemRetOptAddBtn:
			owner.promptOffset();
			break;
		case R.id.ListItemRetOptMemBtn:
			owner.showNearbyMemory();
			break;
		}
	}
}
