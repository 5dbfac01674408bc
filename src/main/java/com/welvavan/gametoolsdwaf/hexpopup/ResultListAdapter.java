/*
 * Presents the owner's flat row list as expandable groups. Every row is a group, and only value
 * rows have a child, a single row holding the memory-view and add-offset buttons. Header and value
 * rows share one group layout, and each bind refreshes the checkbox and arrow images from the
 * row's state and the expansion flag.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;

class ResultListAdapter extends BaseExpandableListAdapter
{
	final HexResultPopup owner;
	
	ResultListAdapter(HexResultPopup owner) {
		super();
		this.owner = owner;
	}
	
	private void bindHeader(View convertView, ResultItem item) {
		convertView.setBackgroundColor(0xFF666666);

		TextView tv;
		// Hidden here because a recycled view may come from a value row that showed them.
		convertView.findViewById(R.id.ListItemRetChildIndex).setVisibility(View.GONE);
		convertView.findViewById(R.id.ListItemRetChildLine).setVisibility(View.GONE);
		convertView.findViewById(R.id.ListItemRetChildOptImage).setVisibility(View.GONE);
		tv = (TextView)convertView.findViewById(R.id.ListItemRetChildTitle);
		tv.setText(item.title);
		tv.setTextColor(Color.LTGRAY);
	}

	private void bindItem(View convertView, ResultItem item) {
		convertView.setBackgroundColor(Color.WHITE);

		TextView tv = (TextView)convertView.findViewById(R.id.ListItemRetChildIndex);
		// Made visible again because a recycled view may come from a header that hid them.
		tv.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.ListItemRetChildLine).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.ListItemRetChildOptImage).setVisibility(View.VISIBLE);
		tv.setText("" + item.childIndex);
		
		tv = (TextView)convertView.findViewById(R.id.ListItemRetChildTitle);
		// Address as eight hex digits followed by the value text, e.g. 0x1234 and 100 give
		// 00001234 : 100.
		tv.setText(String.format("%08X : %s", item.address, item.valueText));
		tv.setTextColor(0xFF333333);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Listeners are attached only when inflating and stay on recycled views; the buttons act
		// on expandedGroup, not on this position.
		if (convertView == null) {
			convertView = LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.item_listview_hexopt, null);
			convertView.findViewById(R.id.ListItemRetOptMemBtn).setOnClickListener(owner.clickListener);
			convertView.findViewById(R.id.ListItemRetOptAddBtn).setOnClickListener(owner.clickListener);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ResultItem item = (ResultItem)getGroup(groupPosition);
		int retval = 0;
		if (item != null) {
			// Headers, with address 0, get no child, so they cannot be expanded.
			if (item.address != 0) {
				retval = 1;
			}
		}
		return retval;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		// Null before results arrive and after setSource discards them.
		return (owner.resultItems == null) ? null : owner.resultItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return (owner.resultItems == null) ? 0 : owner.resultItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// ResultItem does not override hashCode, so the id follows the row object itself, which
		// matches hasStableIds while the same rows stay in the list.
		return getGroup(groupPosition).hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ResultItem item = (ResultItem)getGroup(groupPosition);
		if (item == null) {
			return null;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.item_listview_hexret, null);
		}

		// Value rows and headers are told apart by their zero address.
		if (item.address != 0) {
			bindItem(convertView, item);
		}
		
		if (item.address == 0) {
			bindHeader(convertView, item);
		}
		
		int res = item.isChecked() ? R.drawable.chkbox_full : R.drawable.chkbox_empty;
		ImageView iv = (ImageView)convertView.findViewById(R.id.ListItemRetChildChkImage);
		iv.setImageDrawable(AppUtil.getContext().getResources().getDrawable(res));
		
		res = isExpanded ? R.drawable.icon_arrow_exup : R.drawable.icon_arrow_exdown;
		iv = (ImageView)convertView.findViewById(R.id.ListItemRetChildOptImage);
		iv.setImageDrawable(AppUtil.getContext().getResources().getDrawable(res));
		// The tag lets ResultClickListener pass this position to toggleGroup.
		iv.setOnClickListener(owner.clickListener);
		iv.setTag(groupPosition);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
