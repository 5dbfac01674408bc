package com.welvavan.gametoolsdwaf.MyView;

import android.view.View;
import android.widget.AdapterView;

/**
 * Reports the tapped app to the callback, then closes the dialog.
 */
class AppItemClickListener implements AdapterView.OnItemClickListener {
	final AppChooserDialog dialog;
	
	AppItemClickListener(AppChooserDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the dialog's apps list.
		AppInfo app_info = (AppInfo)dialog.adapter.getItem(position);
		dialog.callback.onAppSelected(app_info);
		dialog.dismiss();
	}
	
}
