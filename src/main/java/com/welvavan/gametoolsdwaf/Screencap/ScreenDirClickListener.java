package com.welvavan.gametoolsdwaf.Screencap;

import android.view.View;
import android.widget.AdapterView;

/** A row opens the viewer on it; the delete button asks to delete the selected rows. */
class ScreenDirClickListener implements View.OnClickListener, AdapterView.OnItemClickListener
{
	ScreenDirActivity activity = null;

	ScreenDirClickListener(ScreenDirActivity act)
	{
		activity = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.openViewer(position);
	}

	@Override
	public void onClick(View view)
	{
		activity.confirmDelete();
	}
}
