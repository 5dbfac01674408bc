/*
 * Keeps every known download task in memory, split into unfinished and finished lists, each paired
 * with a map from URL to task for lookup, and mirrors each move or removal in DownloadDatabase.
 * init loads both lists from the database, so DownloadDatabase.init must run first, and
 * getInstance returns null until init has run. Task threads report back through the handler, which
 * calls markFinished or sets the changed flag that consumeChanged reads and clears.
 */
package com.welvavan.gametoolsdwaf.daemon;

import android.os.Handler;

import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.files.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadManager {
	
	private static DownloadManager instance = null;
	
	/**
	 * Set by the handler and by each change to the lists; callers poll it through consumeChanged.
	 */
	boolean changed = false;
	
	public List finished = null;
	private Map finishedMap = null;
	
	public List unfinished = null;
	private Map unfinishedMap = null;
	
	private Handler handler = new DownloadHandler(this);

	/**
	 * Moves the task from the unfinished to the finished collections, records the finish in the
	 * database, then hands the file at the local path to AppUtil.installApk.
	 */
	final void markFinished(String url) {
		DownloadTask task = (DownloadTask) unfinishedMap.get(url);
		unfinishedMap.remove(url);
		unfinished.remove(task);
		finished.add(task);
		finishedMap.put(url, task);
		DownloadDatabase.getInstance().markTaskFinished(url);
		String cbName = task.getCallbackName();
		String cbText = task.getCallbackText();
		if ("android.welvavan.apppush".equals(cbName))
			AppPushStats.getInstance().record(cbText, "ok");
		AppUtil.installApk(task.getLocalPath());
	}
	
	/**
	 * Rows with down_finish 0 become unfinished tasks and rows with 1 become finished ones; each
	 * task gets this manager's handler, so its events come back here.
	 */
	private void loadTasks() {
		List list = DownloadDatabase.getInstance().queryByFinished(0);
		unfinished = new ArrayList();
		unfinishedMap = new HashMap();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			DownloadTask dt = new DownloadTask((DownloadInfo) iter.next(), handler);
			unfinished.add(dt);
			unfinishedMap.put(dt.getUrl(), dt);
		}
		list = DownloadDatabase.getInstance().queryByFinished(1);
		finished = new ArrayList();
		finishedMap = new HashMap();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			DownloadTask dt = new DownloadTask((DownloadInfo) iter.next(), handler);
			finished.add(dt);
			finishedMap.put(dt.getUrl(), dt);
		}
	}
	
	public DownloadTask getFinished(String url) {
		return (DownloadTask) finishedMap.get(url);
	}
	
	/**
	 * Returns the existing task for this URL from either map unchanged; only an unknown URL
	 * creates, stores and records a new task, and that task is not started here.
	 */
	public DownloadTask addTask(String url, String img, String name, String cbName, String cbText) {
		DownloadTask task = (DownloadTask) unfinishedMap.get(url);
		if (task == null) {
			task = (DownloadTask) finishedMap.get(url);
			if (task == null) {
				String path = FileUtil.getLocalFileName(url);
				DownloadInfo info = new DownloadInfo(url, path, img, name, cbName, cbText);
				task = new DownloadTask(info, handler);
				unfinished.add(task);
				unfinishedMap.put(url, task);
				DownloadDatabase.getInstance().insertTask(info);
				if ("android.welvavan.apppush".equals(cbName))
					AppPushStats.getInstance().record(cbText, "dl");
				changed = true;
			}
		}
		return task;
	}
	
	public DownloadTask getUnfinished(String url) {
		return (DownloadTask) unfinishedMap.get(url);
	}
	
	/**
	 * Checks the finished map first. The task found is reset to the cancelled state and its
	 * database row is deleted.
	 */
	public void removeTask(String url) {
		DownloadTask task = (DownloadTask) finishedMap.get(url);
		if (task != null) {
			finishedMap.remove(url);
			finished.remove(task);
		} else {
			task = (DownloadTask) unfinishedMap.get(url);
			if (task != null) {
				unfinishedMap.remove(url);
				unfinished.remove(task);
			}
		}
		if (task != null) {
			task.reset();
			DownloadDatabase.getInstance().deleteTask(url);
			changed = true;
		}
	}
	
	public boolean consumeChanged() {
		boolean result = false;
		if (changed) {
			changed = false;
			result = true;
		}
		return result;
	}
	
	public void clearFinished() {
		for (Iterator iter = finished.iterator(); iter.hasNext();) {
			DownloadTask task = (DownloadTask) iter.next();
			task.reset();
		}
		finishedMap.clear();
		finished.clear();
		DownloadDatabase.getInstance().deleteFinishedTasks();
		changed = true;
	}
	
	public static DownloadManager getInstance() {
		return instance;
	}
	
	public static void init() {
		if (instance == null) {
			instance = new DownloadManager();
			instance.loadTasks();
		}
	}

}
