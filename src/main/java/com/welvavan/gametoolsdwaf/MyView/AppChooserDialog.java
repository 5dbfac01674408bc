package com.welvavan.gametoolsdwaf.MyView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.welvavan.gametoolsdwaf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid dialog listing activities that match the callback's intent and pass its filter.
 */
public class AppChooserDialog extends Dialog {
	Context context = null;
	ChooserCallback callback = null;
	List apps = null;
	
	public AppChooserDialog(Context ownerContext, ChooserCallback chooser_callback) {
		super(ownerContext, R.style.theme_dialog_normal);
		
		context = ownerContext;
		callback = chooser_callback;
		
		// The callback must be non-null; its intent is queried once, here.
		Intent intent = callback.createIntent();
		
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		
		apps = new ArrayList();
		// Only activities whose package passes isAppAllowed are listed.
		for(ResolveInfo info : list) {
			String package_name = info.activityInfo.packageName;
			if(callback.isAppAllowed(package_name)) {
				AppInfo app_info = new AppInfo();
				app_info.activityName = info.activityInfo.name;
				app_info.packageName = info.activityInfo.packageName;
				app_info.icon = info.loadIcon(pm);
				app_info.label = info.loadLabel(pm).toString();
				apps.add(app_info);
			}
		}
		
		// The list is built before show() so the grid sees every entry. Listener and adapter
		// fields are set before this body runs.
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_appinfo);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The dialog is 80% of the display width. Example: 1080 px gives 864.
		params.width = wm.getDefaultDisplay().getWidth() * 8 / 10;
		getWindow().setAttributes(params);
		
		findViewById(R.id.DlgAppinfoCloseButton).setOnClickListener(closeClickListener);
		
		GridView appGrid = (GridView)findViewById(R.id.DlgAppinfoGridView);
		appGrid.setAdapter(adapter);
		appGrid.setOnItemClickListener(itemClickListener);
	}

	View.OnClickListener closeClickListener = new DismissClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new AppItemClickListener(this);

	BaseAdapter adapter = new AppAdapter(this);
}
