/*
 * Background request started by ForumPlugin. onResult() parses the response and either installs a
 * package that has already been downloaded, or queues its download and opens the app manager.
 * buildItems() returns null, so the response string is the only result this task uses.
 */
package com.welvavan.gametoolsdwaf.child;

import com.welvavan.gametoolsdwaf.appshop.AppManagerActivity;
import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.daemon.DownloadTask;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.files.BackgroundTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckTask extends BackgroundTask {
    final ForumPlugin owner;
    VersionCheckTask(ForumPlugin owner) {
        super ();
        this.owner = owner;
    }

    @Override
    protected List buildItems() {
        return ( null );
    }

    // 有新版本时安装已下载的包，否则开始下载。
    @Override
    protected void onResult(String res) {
        // A plain substring test picks the branch; any response without "newVersion" falls through
        // to the no-network toast.
        if ( res.contains ("newVersion") ) {
            String 	apkUrl = null;
            JSONObject json = null;
            // Malformed JSON or a missing "address" key ends the check with no message.
            try {
                json = new JSONObject (res);
                apkUrl = json.getString ("address");
            } catch (JSONException e) {
                return;
            }
            // An empty address also ends the check with no message.
            if (apkUrl == null || apkUrl.length() == 0) {
                return;
            }
            // Finished downloads are looked up by URL, so a repeated check installs the existing
            // file instead of downloading it again.
            DownloadTask finishedTask = DownloadManager.getInstance ().getFinished (apkUrl);
            if (finishedTask != null) {
                AppUtil.installApk ( finishedTask.getLocalPath() );
            } else {
                // Starts the download at once, then opens the app manager with 1 and records the
                // stats key.
                DownloadManager.getInstance ().addTask(apkUrl, "http://cdn.avatarhost.example/avatar/1/201404/17/0955dc7601da3e8b4c7e22dfd55916c2.png", "青藤3楼", "android.welvavan.apppush", "com.huati" ).start ();
                AppManagerActivity.startAppManager( 1 );
                AppPushStats.getInstance ().record( "dl-main3f" );
            }
        } else {
            AppUtil.showToast ("没有连接网络");
        }
    }
}
