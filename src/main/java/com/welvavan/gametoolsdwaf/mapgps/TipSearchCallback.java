package com.welvavan.gametoolsdwaf.mapgps;

import android.view.View;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.util.List;

class TipSearchCallback implements Inputtips.InputtipsListener {

	final MapSearchActivity activity;
	
	TipSearchCallback(MapSearchActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns false only for a code other than success, which leads to a retry. An empty or null result
	 * counts as success and keeps the previous rows.
	 */
	private boolean handleTipResults(List result, int resultCode) {
		if (resultCode != AMapException.CODE_AMAP_SUCCESS) {
			return false;
		}
		if (result == null || result.size() == 0) {
			return true;
		}
		activity.resultItems.clear();
		Tip item;
		for (Object o : result) {
			item = (Tip) o;
			activity.resultItems.add(new TipItem(activity, item.getDistrict(), item.getName(), item.getAdcode()));
		}
		activity.resultList.setVisibility(View.VISIBLE);
		activity.resultAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void onGetInputtips(List result, int resultCode) {
		if (!handleTipResults(result, resultCode)) {
			// First try plus up to four retries, so five attempts in all. The send button resets
			// the counter.
			if (++activity.searchRetryCount < 5) {
				activity.startSearch();
			}
		}
		// Runs after any retry call, so the button is enabled even while a retry is pending.
		activity.sendButton.setEnabled(true);

	}

}
