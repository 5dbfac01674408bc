/*
 * Adapts the activity's resultItems for the result ListView, reading the list directly on each
 * call rather than keeping a copy. Rows show a fixed icon and "title-subtitle" text.
 */
package com.welvavan.gametoolsdwaf.mapgps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;

class SearchResultAdapter extends BaseAdapter {
	final MapSearchActivity activity;

	SearchResultAdapter(MapSearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return (activity.resultItems == null) ? 0 : activity.resultItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an out-of-range position instead of throwing.
		return (getCount() <= position) ? null : activity.resultItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0; the click listener goes by position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TipItem item = (TipItem) getItem(position);
		if (item == null) {
			return null;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.item_listview_imgtext, null);
		}
		((ImageView) convertView.findViewById(R.id.ListViewItemImageView)).setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_search_result));
		((TextView) convertView.findViewById(R.id.ListViewItemImageName)).setText(item.title + "-" + item.subtitle);
		// Hides the divider only on the last row. For example, with 3 items, position 2 gets GONE
		// and positions 0 and 1 get VISIBLE.
		int visibility = ((getCount() == position + 1) ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.ListViewItemImageLine).setVisibility(visibility);
		return convertView;
	}

}
