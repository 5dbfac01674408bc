/*
 * Drives one task's download on its own thread and turns the outcome into a final state.
 */
package com.welvavan.gametoolsdwaf.daemon;

import com.welvavan.gametoolsdwaf.files.FileUtil;

class DownloadRunnable implements Runnable {
	
	final DownloadTask task;
	
	DownloadRunnable(DownloadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		boolean complete;
		complete = FileUtil.isComplete(task.getLocalPath());
		// A failed size check uses up an attempt without downloading, and retrying stops as soon
		// as the task is no longer downloading, for example when paused.
		for (int retry = 0; retry < 5; retry++) {
			if (complete)
				break;
			if (task.refreshSize()) {
				complete = task.downloadFile();
				if (task.state != 4098)
					break;
			}
		}
		if (complete)
			task.state = 4100;
		// Still downloading after five attempts falls to the default case and becomes stopped.
		switch (task.state) {
		case 4101:
			task.state = 4099;
			task.downloaded = 0;
			FileUtil.deleteFile(task.filePath);
			FileUtil.deleteFile(task.getLocalPath());
			break;
		case 4100:
			task.notifyFinished();
			break;
		case 4102:
			task.state = 4097;
			break;
		default:
			task.state = 4099;
			break;
		}
		task.notifyChanged(false);
	}

}
