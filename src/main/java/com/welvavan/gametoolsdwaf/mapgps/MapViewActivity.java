/*
 * Shows a 2D map where the user picks a point to mock, and keeps that point in the static
 * selectedPosition so it survives this activity being recreated. Camera moves and button clicks go
 * to helper listeners that call back into the package-private methods and fields. A search result
 * delivered through onActivityResult moves the camera to the found place. On every create and
 * resume, a dialog asks the user to turn on the system mock-location setting if it is off. Each
 * lifecycle call is forwarded to the MapView, as the map SDK needs.
 */
package com.welvavan.gametoolsdwaf.mapgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.welvavan.gametoolsdwaf.MyView.TextViewDrawCenter;
import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.files.FormatUtils;

public class MapViewActivity extends Activity {
	/**
	 * Static, so it outlives this activity. When it is set, onCreate redraws the marker and
	 * centres the map on it.
	 */
	static LatLng selectedPosition = null;
	static MockGpsHandler mockGpsHandler = null;

	private AMap map = null;
	private MapView mapView = null;
	/**
	 * A fixed starting coordinate, replaced on each moveCamera call.
	 */
	LatLng defaultCenter = new LatLng(39.90403, 116.407525);
	Activity activity = null;
	ImageView aimImage = null;
	private TextViewDrawCenter setLocationText = null;
	/** Map centre after the last camera move; 修改位置 mocks this point. */
	LatLng cameraTarget = null;
	/** Holds 修改位置 and 关闭; shown once the map has moved. */
	View actionPanel = null;

	private AMap.OnCameraChangeListener cameraListener = new MapCameraListener(this);
	private View.OnClickListener clickListener = new MapViewClickListener(this);
	private boolean satelliteMode = false;
	private AlertDialog mockDialog = null;

	/** 地图移动到 */
	private void moveCamera(LatLng center) {
		// Jumps without animation to zoom 16, tilt 0 and a bearing of 28 degrees.
		defaultCenter = center;
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(center, 16, 0, 28));
		map.moveCamera(update);
	}
	
	final void showPickedPosition(LatLng position) {
		// Each call adds another draggable marker and does not remove any earlier one; the
		// map.clear in cancelPickedPosition removes them all.
		selectedPosition = position;
		setLocationText.setText("取消修改");
		aimImage.setVisibility(View.INVISIBLE);
		Drawable cancel = getResources().getDrawable(R.drawable.icon_btn_mapnotpos);
		setLocationText.setCompoundDrawablesWithIntrinsicBounds(cancel, null, null, null);
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(selectedPosition);
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.image_map_setpos));
		map.addMarker(markerOption);
		map.invalidate();
	}
	
	final void toggleMapType() {
		// The flag starts false, so the first call switches to satellite and the next one switches
		// back to normal.
		satelliteMode = !satelliteMode;
		if (!satelliteMode) {
			map.setMapType(AMap.MAP_TYPE_NORMAL);
		} else {
			map.setMapType(AMap.MAP_TYPE_SATELLITE);				
		}
	}

	final void cancelPickedPosition() {
		// map.clear removes every marker on the map, not only the picked one.
		selectedPosition = null;
		setLocationText.setText("修改位置");
		aimImage.setVisibility(View.VISIBLE);
		Drawable set = getResources().getDrawable(R.drawable.icon_btn_mapsetpos);
		setLocationText.setCompoundDrawablesWithIntrinsicBounds(set, null, null, null);
		map.clear();
		map.invalidate();
	}
	
	final boolean isMockLocationEnabled() {
		// A missing setting is treated the same as disabled.
		try {
			if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION) != 0) {
				return true;
			}
		} catch (Settings.SettingNotFoundException e) {
		}
		return false;
	}

	/**
	 * Runs from both onCreate and onResume, so the dialog shows again after returning while the
	 * setting is still off, unless it is still showing. It cannot be cancelled. "开启" is bound to the settings listener and
	 * "取消" to the exit listener.
	 */
	private void checkMockLocation() {
		if (!isMockLocationEnabled() && (mockDialog == null || !mockDialog.isShowing())) {
			ExitDialogListener exitListener = new ExitDialogListener(this);
			DevSettingsDialogListener settingsListener = new DevSettingsDialogListener(this);
			// The title is HTML and is parsed by Html.fromHtml, so the setting name appears in
			// colour.
			String title = "需要打开“"
					+ FormatUtils.colorText("#cc3300", "允许模拟位置")
					+ "”的设置：";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Html.fromHtml(title));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage("是否开启设置？");
			builder.setNegativeButton("开启", settingsListener);
			builder.setPositiveButton("取消", exitListener);
			builder.setCancelable(false);
			mockDialog = builder.show();
		}
	}

	@Override	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any OK result is treated as a search pick, because requestCode is not checked. The
		// search button then shows the picked name with two leading spaces.
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			double latitude = extras.getDouble("latitude");
			double longitude = extras.getDouble("longitude");
			((TextView) findViewById(R.id.MapViewSearchBtn)).setText("  "
					+ extras.getString("name"));
			moveCamera(new LatLng(latitude, longitude));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapview);
		mapView = (MapView) findViewById(R.id.MapViewMainView);
		// The MapView must receive onCreate before getMap is called.
		mapView.onCreate(savedInstanceState); 
		if (map == null) {
			map = mapView.getMap();
		}
		map.setOnCameraChangeListener(cameraListener);

		findViewById(R.id.MapViewSearchBtn).setOnClickListener(clickListener);
		findViewById(R.id.MapViewSetLayersBtn).setOnClickListener(clickListener);
		findViewById(R.id.MapViewSetLocationText).setOnClickListener(clickListener);
		findViewById(R.id.MapViewCloseLocationText).setOnClickListener(clickListener);
		setLocationText = (TextViewDrawCenter) findViewById(R.id.MapViewSetLocationText);
		aimImage = (ImageView) findViewById(R.id.MapViewLocationAim);
		actionPanel = findViewById(R.id.MapViewActionLayout);

		checkMockLocation();

		// After a recreation, the stored pick is redrawn and the camera is centred on it.
		if (selectedPosition != null) {
			showPickedPosition(selectedPosition);
			moveCamera(selectedPosition);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		checkMockLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}	
}
