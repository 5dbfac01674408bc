package com.welvavan.gametoolsdwaf.mapgps;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.files.AppUtil;

class MapViewClickListener implements View.OnClickListener {

	final MapViewActivity activity;

	MapViewClickListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.MapViewSetLayersBtn:// 设置地图类型
			activity.selectMapLayers();
			break;
		case R.id.MapViewSearchBtn:// 跳转到搜索界面
			AppUtil.startActivity(activity.hostActivity, MapSearchActivity.class);
			break;
		case R.id.MapViewSetLocationText:// 设置中心点位置或弹出停止位置信息
			// A null mockPosition means no mock is running, so this button toggles between
			// starting and stopping it.
			if (MapViewActivity.mockPosition == null) {
				// The position must be set before start(), because start() reads mockPosition and
				// would throw if it were still null.
				activity.setMockPosition(activity.cameraTarget);
				// Stop any earlier handler before replacing it, or it keeps posting every 500 ms
				// alongside the new one.
				if (MapViewActivity.mockHandler != null) {
					MapViewActivity.mockHandler.stop();
				}

				MapViewActivity.mockHandler = new MockGpsHandler(activity);
				MapViewActivity.mockHandler.start();
				AppConfig.mockLocationActive = true;
				AppPushStats.getInstance().onLocationMocked();
			} else {
				// stop() only clears a flag, so the test provider is removed when the handler's
				// next queued message runs, up to 500 ms later.
				if (MapViewActivity.mockHandler != null) {
					MapViewActivity.mockHandler.stop();
				}
				activity.clearMockPosition();
				AppConfig.mockLocationActive = false;
			}
			break;
		case R.id.MapViewCloseLocationText:
			activity.finish();
			break;
		}

	}

}
