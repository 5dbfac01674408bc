package com.welvavan.gametoolsdwaf.Screencap;

import android.os.Handler;
import android.os.Message;

/** Message 1: ScreenDirLoader has filled loadedItems. */
class ScreenDirHandler extends Handler
{
	ScreenDirActivity activity = null;

	ScreenDirHandler(ScreenDirActivity act)
	{
		activity = act;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 1)
		{
			activity.items = activity.loadedItems;
			activity.selectedCount = 0;
			activity.refreshList();
		}
	}
}
