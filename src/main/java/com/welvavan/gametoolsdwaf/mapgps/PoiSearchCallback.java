/*
 * Handles the POI lookup started by tapping a search result. On success it saves the first item's
 * coordinates to history and returns them; otherwise it re-runs the same stored query.
 */
package com.welvavan.gametoolsdwaf.mapgps;

import android.app.AlertDialog;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

class PoiSearchCallback implements PoiSearch.OnPoiSearchListener {

	final MapSearchActivity activity;

	PoiSearchCallback(MapSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPoiItemSearched(PoiItem detail, int resultCode) {
	}

	/**
	 * Uses the first item's coordinates. A code other than success, a null result or part, or an empty list
	 * returns false, and each of these is retried.
	 */
	private boolean handlePoiResult(PoiResult result, int resultCode) {
		if (resultCode != AMapException.CODE_AMAP_SUCCESS) {
			return false;
		}
		if (result == null || result.getQuery() == null) {
			return false;
		}
		List poiItems = result.getPois();
		if (poiItems != null && poiItems.size() != 0) {
			PoiItem poiItem = (PoiItem) poiItems.get(0);
			double lat = poiItem.getLatLonPoint().getLatitude();
			double lon = poiItem.getLatLonPoint().getLongitude();
			// History is updated before returnResult finishes the activity, so saveHistory in
			// onDestroy sees the new entry.
			activity.addHistory(activity.selectedName, lat, lon);
			activity.returnResult(activity.selectedName, lat, lon);
			return true;
		}
		return false;
	}

	@Override
	public void onPoiSearched(PoiResult result, int resultCode) {
		if (!handlePoiResult(result, resultCode)) {
			// The count is incremented before the test, so retries run while it reaches 1 to 5.
			// That gives at most five retries after the first attempt; after that a notice dialog
			// is shown and the screen stays open.
			if (++activity.poiRetryCount <= 5)
			{
				activity.poiSearch.setQuery(activity.poiQuery);
				activity.poiSearch.searchPOIAsyn();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
				builder.setTitle("提示");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage("抱歉,没有找到具体位置坐标！");
				builder.setPositiveButton("确定", null);
				builder.show();
			}
		}
	}
}
