/*
 * Handles taps on rows: a value row toggles its own check, while a module header sets every row of
 * its module, header included, to the opposite of the header's current state.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.View;
import android.widget.ExpandableListView;

class ResultGroupClickListener implements ExpandableListView.OnGroupClickListener
{
	final HexResultPopup owner;
	
	ResultGroupClickListener(HexResultPopup owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		ResultItem item = owner.resultItems.get(groupPosition);
		if (item != null) {
			if (item.address != 0) {
				item.toggle();
			} else { // Group by
				boolean toggleAll = !item.isChecked();
				for (ResultItem block : owner.resultItems) {
					if (block.groupIndex == item.groupIndex) {
						block.setChecked(toggleAll);
					}
				}
			}
			owner.toggleGroup(owner.expandedGroup);
			owner.adapter.notifyDataSetChanged();
		}
		
		// Returning true consumes the tap, so the list never expands a group on its own; expansion
		// goes only through the arrow and toggleGroup.
		return true;
	}
}
