/*
 * Applies download events on the thread whose Looper the handler was bound to when it was created,
 * so task threads reach DownloadManager and the database only through messages: 4100 finishes a
 * task, 4112 stores a new size from arg1 and 4113 flags a change.
 */
package com.welvavan.gametoolsdwaf.daemon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
	
	final DownloadManager manager;
	
	DownloadHandler(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4100: // download finished
			Bundle data = msg.getData();
			String url = data.getString("url");
			manager.markFinished(url);
			break;
		case 4112: // remote size changed
			DownloadDatabase.getInstance().updateMaxSize(msg.getData().getString("url"), msg.arg1);
			manager.changed = true;
			break;
		case 4113: // task progress updated
			manager.changed = true;
			break;
		}
	}

}
