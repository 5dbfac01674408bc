/*
 * Starts a POI search for the tapped tip row: it looks up the subtitle (the tip's name) within
 * city (its adcode) and asks for one result on the first page.
 */
package com.welvavan.gametoolsdwaf.mapgps;

import android.view.View;
import android.widget.AdapterView;

import com.amap.api.services.poisearch.PoiSearch;

class ResultItemClickListener implements AdapterView.OnItemClickListener {
	final MapSearchActivity activity;

	ResultItemClickListener(MapSearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position < activity.resultItems.size()) {
			TipItem item = activity.resultItems.get(position);
			// Resets the retry count and label on each tap, so PoiSearchCallback's retries reuse
			// this query and this name.
			activity.poiRetryCount = 0;
			activity.selectedName = item.title + "-" + item.subtitle;
			activity.poiQuery = new PoiSearch.Query(item.subtitle, "", item.city);
			activity.poiQuery.setPageNum(0);
			activity.poiQuery.setPageSize(1);
			activity.poiSearch.setQuery(activity.poiQuery);
			activity.poiSearch.searchPOIAsyn();
		}		
	}
}
