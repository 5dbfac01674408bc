/*
 * Dismisses the dialog, then, only if the activity reports mock locations are not enabled, opens
 * the system developer settings screen in a new task, addressed explicitly to the Settings app's
 * development page.
 */
package com.welvavan.gametoolsdwaf.mapgps;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class DevSettingsDialogListener implements DialogInterface.OnClickListener {

	final MapViewActivity activity;

	DevSettingsDialogListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (!activity.isMockLocationEnabled()) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

}
