package com.welvavan.gametoolsdwaf.MyView;

import android.view.View;

/**
 * Close button handler; it only dismisses the owning dialog.
 */
class DismissClickListener implements View.OnClickListener {
	final AppChooserDialog dialog;
	
	DismissClickListener(AppChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
