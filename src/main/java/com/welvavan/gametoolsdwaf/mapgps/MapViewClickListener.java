package com.welvavan.gametoolsdwaf.mapgps;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.device.AppUtil;

class MapViewClickListener implements View.OnClickListener {

	final MapViewActivity activity;

	MapViewClickListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.MapViewSetLayersBtn:// 设置地图类型
			activity.toggleMapType();
			break;
		case R.id.MapViewSearchBtn:// 跳转到搜索界面
			AppUtil.startActivity(activity.activity, MapSearchActivity.class);
			break;
		case R.id.MapViewSetLocationText:// 设置中心点位置或弹出停止位置信息
			// A null selectedPosition means no mock is running, so this button toggles between
			// starting and stopping it.
			if (MapViewActivity.selectedPosition == null) {
				// The position must be set before start(), because start() reads selectedPosition and
				// would throw if it were still null.
				activity.showPickedPosition(activity.cameraTarget);
				// Stop any earlier handler before replacing it, or it keeps posting every 500 ms
				// alongside the new one.
				if (MapViewActivity.mockGpsHandler != null) {
					MapViewActivity.mockGpsHandler.stop();
				}

				MapViewActivity.mockGpsHandler = new MockGpsHandler(activity);
				MapViewActivity.mockGpsHandler.start();
				AppConfig.mockLocationActive = true;
				AppPushStats.getInstance().record("mockgps");
			} else {
				// stop() only clears a flag, so the test provider is removed when the handler's
				// next queued message runs, up to 500 ms later.
				if (MapViewActivity.mockGpsHandler != null) {
					MapViewActivity.mockGpsHandler.stop();
				}
				activity.cancelPickedPosition();
				AppConfig.mockLocationActive = false;
			}
			break;
		case R.id.MapViewCloseLocationText:
			activity.finish();
			break;
		}

	}

}
