/*
 * Receives the worker's result message on the thread that created the task and passes the decoded
 * response string to the owning task's onResult.
 */
package com.welvavan.gametoolsdwaf.files;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {
	final BackgroundTask owner;

	ResultHandler(BackgroundTask o) {
		this.owner = o;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only what == 1, the code TaskRunnable sends, is handled. The response is read from the
		// "ret" entry of the message data.
		if (msg.what == 1) {
			String rets = msg.getData().getString("ret");
			this.owner.onResult(FormatUtils.decode(rets));
		}
	}
}
