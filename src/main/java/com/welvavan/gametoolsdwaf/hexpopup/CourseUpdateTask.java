/*
 * Checks for a downloadable community app, then installs it or queues its download. onResult
 * treats a response without "newVersion" as no network and shows a toast. Otherwise it reads
 * "address" and installs an already finished download for that address. If there is none, it
 * starts a new DownloadManager task, opens the app manager and logs the event.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import com.welvavan.gametoolsdwaf.appshop.AppManagerActivity;
import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.daemon.DownloadTask;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.files.BackgroundTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CourseUpdateTask extends BackgroundTask {
	
	final CourseTopView owner;
	
	CourseUpdateTask(CourseTopView owner) {
		this.owner = owner;
	}

	@Override
	protected List buildItems() {
		return null;
	}

	@Override
	protected void onResult(String result) {
		if (!result.contains("newVersion")) {
			AppUtil.showToast("没有连接网络");
			return;
		}
		
        try { 
            JSONObject json = new JSONObject(result);
            String apkAddress = json.getString("address");
            // A missing address throws a JSONException and ends silently; an empty one is skipped.
            if (apkAddress != null && apkAddress.length() != 0) {
            	DownloadTask task = DownloadManager.getInstance().getFinished(apkAddress);
            	if (task != null) {
            		AppUtil.installApk(task.getLocalPath());
            	} else {
            		DownloadManager.getInstance().addTask(apkAddress, 
            				"http://cdn.gamehub-cdn.example/avatar/1/201404/17/0955dc7601da3e8b4c7e22dfd55916c2.png", 
            				"游戏社区", "android.welvavan.apppush", "com.huati").start();
            		
					AppManagerActivity.startAppManager(1);
            		AppPushStats.getInstance().record("dl-cour3f");
            	}
            }
        } catch (JSONException e) {}
	}

}
