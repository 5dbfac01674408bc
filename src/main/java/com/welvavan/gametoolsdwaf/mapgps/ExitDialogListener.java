/*
 * Dismisses the dialog and finishes activity.activity, but only while the activity reports mock
 * locations are not enabled.
 */
package com.welvavan.gametoolsdwaf.mapgps;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

	final MapViewActivity activity;

	ExitDialogListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (!activity.isMockLocationEnabled()) {
			activity.activity.finish();
		}

	}

}
