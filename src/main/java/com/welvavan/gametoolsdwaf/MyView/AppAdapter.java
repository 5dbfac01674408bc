package com.welvavan.gametoolsdwaf.MyView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;

/**
 * Grid adapter over the dialog's apps list.
 */
class AppAdapter extends BaseAdapter {

	final AppChooserDialog dialog;
	
	AppAdapter(AppChooserDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public int getCount() {
		return dialog.apps.size();
	}

	@Override
	public Object getItem(int position) {
		return dialog.apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Items have no distinct id; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {
		// Recycled rows are reused. Icon, label and running marker are reset on every bind, so no
		// stale data shows.
		View view = convert_view;
		
		if (view == null) {
			view = LayoutInflater.from(dialog.context).inflate(R.layout.item_gridview_plugin, null);
		}
		
		AppInfo app_info = (AppInfo)getItem(position);
		if(app_info == null) {
			view = null;
		} else {
			ImageView icon_view = ((ImageView)view.findViewById(R.id.ChildPluginItemImage));
			icon_view.setImageDrawable(app_info.icon);
			
			TextView text_view = ((TextView)view.findViewById(R.id.ChildPluginItemName));
			text_view.setText(app_info.label);
			
			View running = view.findViewById(R.id.ChildPluginItemRunning);
			// The running marker is always hidden in this chooser.
			running.setVisibility(View.GONE);
		}
		
		return view;
	}
}
