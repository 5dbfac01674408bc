/*
 * Runnable that rebuilds the screenshot list. It replaces the activity's loadedItems with one item
 * per regular file in the screenshot directory. Each item gets a label from the database, an MM-dd
 * HH:mm time text and a 64x64 thumbnail, which is created the first time its file is seen. After
 * sorting newest first, it sends message 1 to the activity's handler once the list is complete.
 */
package com.welvavan.gametoolsdwaf.Screencap;

import android.graphics.Bitmap;
import android.os.Message;

import com.welvavan.gametoolsdwaf.daemon.DownloadDatabase;
import com.welvavan.gametoolsdwaf.files.BitmapUtil;
import com.welvavan.gametoolsdwaf.files.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

class ScreenDirLoader implements Runnable
{
	ScreenDirActivity activity = null;
	Comparator comparator = null;
	
	ScreenDirLoader(ScreenDirActivity act)
	{
		activity = act;
		comparator = new ModifiedTimeComparator(this);
	}
	
	/**
	 * The thumbnail name is the file name with "ico" appended, so a.png gives a.pngico in the icon
	 * directory. The path is returned even when decoding or scaling yields no bitmap and nothing
	 * is written.
	 */
	private String makeThumbnail(File file)
	{
		String thumbPath = FileUtil.getIconPath(file.getName() + "ico");
		Bitmap bitmap = BitmapUtil.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			Bitmap thumb = BitmapUtil.scaleBitmap(bitmap, 64, 64);
			if (thumb != null) BitmapUtil.saveBitmap(thumb, thumbPath);
		}
		
		return thumbPath;
	}
	
	@Override
	public void run()
	{
		Map<String, String> labels = DownloadDatabase.getInstance().loadScreenImages();
		// loadedItems is replaced rather than cleared, so any earlier reference keeps the old
		// list.
		activity.loadedItems = new ArrayList<ScreenDirItem>();
		
		// Without storage, or a directory that can't be listed, the list loads empty.
		String dir = FileUtil.getScreenPath("");
		File[] files = dir == null ? null : new File(dir).listFiles();
		for (File file : files == null ? new File[0] : files)
		{
			if (file.isDirectory()) continue;
			
			ScreenDirItem item = new ScreenDirItem(activity);
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			item.lastModified = file.lastModified();
			item.timeText = sdf.format(file.lastModified());
			item.fileName = file.getName();
			item.filePath = file.getAbsolutePath();
			// Files with no database record get a fixed fallback label.
			item.label = labels.get(item.filePath);
			if (item.label == null) item.label = "未知";
			item.thumbnailPath = FileUtil.getIconPath(file.getName() + "ico");
			// An existing thumbnail is reused; only a missing one is generated, which decodes the
			// full image.
			if (!FileUtil.exists(item.thumbnailPath))
				item.thumbnailPath = makeThumbnail(file);
			activity.loadedItems.add(item);
		}
		
		Collections.sort(activity.loadedItems, comparator);
	
		Message msg = activity.handler.obtainMessage(1);
		activity.handler.sendMessage(msg);
	}
}
