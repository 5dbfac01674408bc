package com.welvavan.gametoolsdwaf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welvavan.gametoolsdwaf.daemon.ChannelManager;
import com.welvavan.gametoolsdwaf.daemon.DaemonClient;
import com.welvavan.gametoolsdwaf.daemon.DownloadDatabase;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.dialog.OverlayManager;

/**
 * The background service: it owns the download database, the download manager, the overlay and
 * the root daemon, from HelperActivity's start until stopDaemon.
 */
public class ServiceManager extends Service {

	private OverlayManager overlay = null;

	@Override
	public void onCreate() {
		super.onCreate();
		DownloadDatabase.init(this);
		DownloadManager.init();
		overlay = new OverlayManager();
		overlay.attach(this);
		DaemonClient.startDaemon();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		overlay.release();
		ChannelManager.getInstance().stop();
		super.onDestroy();
	}

	/** Ends the service, and with it the overlay and the daemon. */
	public static void stopDaemon(Context context) {
		context.stopService(new Intent(context, ServiceManager.class));
	}
}
