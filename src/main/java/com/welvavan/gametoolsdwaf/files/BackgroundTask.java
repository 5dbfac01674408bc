/*
 * Runs one request off the calling thread and delivers its result back through a handler. execute
 * stores the url, takes the items from buildItems, then starts a TaskRunnable on a new thread.
 * TaskRunnable hands the response to ResultHandler, which calls onResult.
 */
package com.welvavan.gametoolsdwaf.files;

import android.os.Handler;

import java.util.List;

public abstract class BackgroundTask {
	Handler handler;
	private Runnable worker;
	String url = null;
	List items = null;

	public BackgroundTask() {
		this.handler = new ResultHandler(this);
		this.worker = new TaskRunnable(this);
	}

	protected abstract List buildItems();

	protected abstract void onResult(String content);

	public void execute(String url) {
		this.url = url;
		// buildItems is called on the caller's thread before the worker starts. A null result
		// makes TaskRunnable send a url-only request.
		this.items = buildItems();
		new Thread(this.worker).start();
	}
}
