/*
 * Promotes a chat app: activate() launches it when its package is installed, or otherwise shows a
 * choose dialog with one button. Pressing that button (message 769) installs a finished download
 * of the APK if one exists, or queues and starts the download and opens the app manager.
 */
package com.welvavan.gametoolsdwaf.child;

import android.os.Message;
import android.view.ViewGroup;

import com.welvavan.gametoolsdwaf.appshop.AppManagerActivity;
import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.daemon.DownloadTask;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.dialog.ChildChooseDialog;

public class PromoAppPanel extends BasePanel {
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// 私有变量
	private static PromoAppPanel instance = null;
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// 私有方法
	
	PromoAppPanel(int image, String title, ViewGroup parent)
	{
		super(image, title, parent);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// 公有方法

	public static synchronized BasePanel create(int image, String title, ViewGroup parent)
	{
		instance = new PromoAppPanel(image, title, parent);
		return instance;
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	public void onEnter(boolean needUI) {
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what)
		{
		case 769:
			// Finished downloads are looked up by URL, so this string must match the one given to
			// addTask below.
			final DownloadTask task = DownloadManager.getInstance().getFinished("https://cdn.promo.example/app_v1.3.4_1040a.apk");
			if (task != null) AppUtil.installApk(task.getLocalPath());
			else {
				// Arguments are the APK URL, an icon URL, a display name and two identifiers; the
				// last is the package name checked in activate().
				DownloadManager.getInstance().addTask("https://cdn.promo.example/app_v1.3.4_1040a.apk",
						"http://cdn.promo.example/avatar/1/201404/17/b393ab7d4c2fe6e6b69f7073976d05d3.png", "聊天助手",
						"android.welvavan.apppush", "com.weiju").start();
				// Opens the app manager so the user can follow the queued download.
				AppManagerActivity.startAppManager(1);
			}
			break;
		}
	}

	@Override
	public void onLeave(boolean paused) {
	}

	@Override
	public boolean activate() {
		// Returns true only when the dialog was set as the panel's view; launching the installed
		// app returns false.
		boolean success = false;
		if (AppUtil.isPackageInstalled("com.weiju"))
		{
			AppUtil.launchApp("com.weiju");
			// Sends the same 256/18 message that FuzzySearchPanel sends at its result-count step.
			AppUtil.sendMessageWithArgs(256, 18, 0);
		}
		else {
			ChildChooseDialog.getInstance().setTexts("帮葫芦丝找到自己身边的葫芦妹！聊天交友必备神器，认识之后的故事，就看你自己的本事啦！你懂的~", null, null);
			ChildChooseDialog.getInstance().setButtons(null, null, "打开看看");
			setView(ChildChooseDialog.getInstance().getView());
			success = true;
			AppPushStats.getInstance().record("dl-mainwj");
		}
		return success;
	}

}
