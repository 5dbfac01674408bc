/*
 * Keeps the activity's cameraTarget equal to the map camera's centre on every camera move, so the
 * set-location button reads the current point, and shows the action panel once movement settles.
 */
package com.welvavan.gametoolsdwaf.mapgps;

import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.CameraPosition;

/**
 * 用于地图中心点移出于中心点监听
 * 
 */
class MapCameraListener implements AMap.OnCameraChangeListener {
	final MapViewActivity activity;

	MapCameraListener(MapViewActivity activity) {
		this.activity = activity;
	}

	/**
	 * Copies the camera's target into cameraTarget and shows the action panel.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		activity.cameraTarget = cameraPosition.target;
		activity.actionPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		activity.cameraTarget = cameraPosition.target;
	}

}
