/*
 * Polls which package is in front, on the Timer thread that setServiceRunning starts, and reports
 * each change as a message to the overlay's handler, which does the view work. appPackage and
 * appPid keep the last reported app between runs.
 */
package com.welvavan.gametoolsdwaf.dialog;

import android.os.Bundle;
import android.os.Message;

import com.welvavan.gametoolsdwaf.device.AppUtil;

import java.util.TimerTask;

class AppWatchTask extends TimerTask {

	final OverlayManager owner;

	AppWatchTask(OverlayManager owner)
	{
		this.owner = owner;
	}

	/** 应用进程号 */
	private int appPid = 0;
	/** 应用包名 */
	private String appPackage = null;
	/** 主包名 */
	private String ownPackage = null;

	@Override
	public void run() {
		// Cached on the first run; it needs AppUtil to have a context from attach.
		if (ownPackage == null)
			ownPackage = AppUtil.getContext().getPackageName();

		String topPackage = AppUtil.getTopPackageName();
		// 是自身程序
		boolean isOwn = topPackage.equals(ownPackage);

		// The whole body is skipped only when this app is on top and already recorded, so each
		// switch to it is reported once.
		if (!isOwn || !topPackage.equals(appPackage)) {
			// 切换到自己
			if (isOwn && !topPackage.equals(appPackage)) {
				// This app came to the front: hide the overlay and forget the pid.
				Message message = owner.handler.obtainMessage(256, 16, 0);
				owner.handler.sendMessage(message);

				appPackage = topPackage;
				appPid = 0;
			}
			// 已有应用进程号且处于悬浮入口状态时不处理
			else if (appPid != 0 && owner.state == 18)
				return;
			// 切换应用
			else if (!topPackage.equals(appPackage)) {
				// While the entry button is shown and a pid is known, the branch above returns
				// first, so a switch between other apps is seen only when the pid is 0 or the
				// state changes.
				appPid = AppUtil.getPidByProcessName(topPackage);
				appPackage = topPackage;

				// arg1 carries the pid and the bundle carries the package name; both reach
				// updateCurrentApp.
				Message message = owner.handler.obtainMessage(512, appPid, 0);
				Bundle bundle = new Bundle();
				bundle.putString("pack", topPackage);
				message.setData(bundle);
				owner.handler.sendMessage(message);
			}
		}
	}
}
