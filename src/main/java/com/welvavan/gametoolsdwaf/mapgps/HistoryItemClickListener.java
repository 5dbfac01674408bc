/*
 * Turns a tap on a history row into a finished search. It reads that row's map by position and
 * passes its name and coordinates to the activity's returnResult, which ends the search screen.
 */
package com.welvavan.gametoolsdwaf.mapgps;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	final MapSearchActivity activity;

	HistoryItemClickListener(MapSearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < activity.historyItems.size()) {
			Map<String, Object> item = activity.historyItems.get(position);
			String name = (String) item.get("name");
			double latitude = (Double) item.get("latitude");
			double longitude = (Double) item.get("longitude");
			activity.returnResult(name, latitude, longitude);
		}		
	}
}
