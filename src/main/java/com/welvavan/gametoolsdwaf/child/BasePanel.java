package com.welvavan.gametoolsdwaf.child;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for one tab of the panel UI. Each subclass draws into the shared container and tracks its
 * screen in the numeric step field.
 */
abstract class BasePanel {

	/**
	 * These fields are static, so one setTarget call retargets every panel at once.
	 */
	protected static int pid = 0;
	protected static String packageName;
	protected static String tag;

	private int index = 0;
	private String title;
	private ViewGroup container = null;

	protected int step = 0;
	
	BasePanel(int index, String title, ViewGroup container) {
		
		this.index = index;
		this.title = title;
		this.container = container;
	}
	
	protected static void setTarget(int pid, String pkg, String tag) {
		
		BasePanel.pid = pid;
		BasePanel.packageName = pkg;
		BasePanel.tag = tag;
	}
	
	public abstract void handleMessage(Message msg);
	
	protected void setView(View view) {
	    // Clears the container first, so after this call it holds exactly one view.
	    container.removeAllViews();
	    container.addView(view);
	}

	public abstract void reset(boolean needUI);

	public abstract boolean resume();
	
	public abstract boolean isBlocking();
	
	public abstract void onDialogClosed(boolean isPositive);
	
	// GETTERS

	public String getTitle() {
		return title;
	}
	
	public int getIndex() {
		return index;
	}
}
