/*
 * Routes clicks on the close, send and clear-history views to the activity by view id. Send zeroes
 * searchRetryCount first, so each new search gets its full set of retries.
 */
package com.welvavan.gametoolsdwaf.mapgps;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;

class MapSearchClickListener implements View.OnClickListener {
	final MapSearchActivity activity;

	MapSearchClickListener(MapSearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.MapSearchButtonClose:
			activity.finish();
			break;
		case R.id.MapSearchInputSendBtn:
			activity.searchRetryCount = 0;
			activity.startSearch();
			break;
		case R.id.MapSearchClearHistory:
			activity.clearHistory();
			break;
		}
	}
}
