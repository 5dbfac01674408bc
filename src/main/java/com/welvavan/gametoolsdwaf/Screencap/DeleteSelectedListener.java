/*
 * Confirmation handler for deleting selected screenshots. Each selected item's image and thumbnail
 * files are deleted, and the item leaves both the activity's list and its selectedCount. After the
 * loop the dialog closes and the list is refreshed.
 */
package com.welvavan.gametoolsdwaf.Screencap;

import android.content.DialogInterface;

import com.welvavan.gametoolsdwaf.daemon.DownloadDatabase;
import com.welvavan.gametoolsdwaf.files.FileUtil;

import java.util.Iterator;

class DeleteSelectedListener implements android.content.DialogInterface.OnClickListener
{
	ScreenDirActivity activity = null;
	
	DeleteSelectedListener(ScreenDirActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int i)
	{
		boolean removeAll = false;
		// When every item is selected, the per-item database deletes are skipped and the whole
		// table is cleared once after the loop instead.
		if (activity.selectedCount == activity.items.size()) removeAll = true;
		Iterator<ScreenDirItem> it = activity.items.iterator();
		while (it.hasNext()) {
			ScreenDirItem item = it.next();
			if (item.selected) {
				FileUtil.deleteFile(item.filePath);
				FileUtil.deleteFile(item.thumbnailPath);
				if (!removeAll)
					DownloadDatabase.getInstance().deleteScreenImage(item.filePath);
				it.remove(); activity.selectedCount--;
			}
		}
		if (removeAll)
			DownloadDatabase.getInstance().clearScreenImages();
		dlg.dismiss();
		activity.refreshList();
		return;
	}
};
