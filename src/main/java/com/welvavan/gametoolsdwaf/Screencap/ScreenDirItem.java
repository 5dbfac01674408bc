/*
 * One screenshot entry in the list: file and thumbnail paths, display label, time text, and a
 * selection flag used by deletion.
 */
package com.welvavan.gametoolsdwaf.Screencap;

class ScreenDirItem
{
	ScreenDirActivity activity = null;
	boolean selected = false;
	String label = null;
	long lastModified = 0;
	String timeText = null;
	String fileName = null;
	String filePath = null;
	String thumbnailPath = null;
	
	ScreenDirItem(ScreenDirActivity act)
	{
		activity = act;
		selected = false;
	}
}
