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
	 * These fields are static, so one show call retargets every panel at once.
	 */
	protected static int pid = 0;
	protected static String packageName;
	protected static String tag;

	private int image = 0;
	private String name;
	private ViewGroup container = null;

	protected int step = 0;
	
	BasePanel(int image, String name, ViewGroup container) {
		
		this.image = image;
		this.name = name;
		this.container = container;
	}
	
	static void show(int pid, String pkg, String tag) {
		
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

	/** Puts the panel back to its first screen; the screen is drawn only when needUI is set. */
	public abstract void onEnter(boolean needUI);

	/** Draws the screen for the current step. False means the panel shows nothing itself. */
	public abstract boolean activate();

	/** Called with true while the full frame shows, and false when it goes. */
	public void onLeave(boolean paused) {
	}

	/** True shows the running marker in the grid. */
	public boolean isPersistent() {
		return false;
	}
	
	// GETTERS

	public String getName() {
		return name;
	}
	
	public int getImage() {
		return image;
	}
}
