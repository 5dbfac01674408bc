package com.welvavan.gametoolsdwaf.Screencap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.files.BitmapUtil;

/** Rows of the screenshot folder: thumbnail, label, time and the selection box. */
class ScreenDirAdapter extends BaseAdapter
{
	ScreenDirActivity activity = null;

	ScreenDirAdapter(ScreenDirActivity act)
	{
		activity = act;
	}

	@Override
	public int getCount()
	{
		return activity.items.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return activity.items.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent)
	{
		if (view == null)
			view = LayoutInflater.from(activity).inflate(R.layout.item_listview_screendir, null);
		ScreenDirItem item = activity.items.get(pos);
		((ImageView) view.findViewById(R.id.ScreenDirItemImage)).setImageBitmap(BitmapUtil.decodeFile(item.thumbnailPath));
		((TextView) view.findViewById(R.id.ScreenDirItemLabel)).setText(item.label);
		((TextView) view.findViewById(R.id.ScreenDirItemTime)).setText(item.timeText);
		CheckBox check = (CheckBox) view.findViewById(R.id.ScreenDirItemCheck);
		check.setChecked(item.selected);
		check.setOnClickListener(new ScreenDirCheckListener(activity, item));
		return view;
	}
}
