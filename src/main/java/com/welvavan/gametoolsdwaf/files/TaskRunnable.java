/*
 * Performs the blocking request for a BackgroundTask on its worker thread and posts the response
 * to the task's handler.
 */
package com.welvavan.gametoolsdwaf.files;

import android.os.Bundle;
import android.os.Message;

class TaskRunnable implements Runnable {
	final BackgroundTask owner;

	TaskRunnable(BackgroundTask o) {
		this.owner = o;
	}

	@Override
	public void run() {
		// A null items list gives a url-only request. Otherwise the items are sent with the
		// request.
		String responses = this.owner.items == null ? NetworkUtils.request(this.owner.url)
				: NetworkUtils.request(this.owner.url, this.owner.items);

		Bundle bundle = new Bundle();
		bundle.putString("ret", responses);

		// The message code 1 and the "ret" key are what ResultHandler checks for.
		Message message = this.owner.handler.obtainMessage(1);
		message.setData(bundle);

		this.owner.handler.sendMessage(message);
	}
}
