/*
 * Manages two overlay windows for update checks: a small status strip that lets outside touches
 * through, and a full-screen tips view with skip and update buttons. init must run first, since it
 * obtains the WindowManager, builds both views and creates the UpdateChecker with the installed
 * version. checkUpdate shows the tips when checkForUpdate returns true, or else the status strip
 * in checking state when asked. Statuses that carry an icon hide themselves after one second
 * through UpdateHandler, and choosing update either installs a finished download or starts a new
 * download task.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.daemon.DownloadTask;
import com.welvavan.gametoolsdwaf.device.AppUtil;

public class UpdateTipsPopup implements View.OnClickListener
{
	// Singleton
	//
	private static UpdateTipsPopup instance = null;
	/**
	 * Lazily creates the single shared instance; synchronized so concurrent first calls build only
	 * one.
	 */
	public static synchronized UpdateTipsPopup getInstance() {
		if (instance == null) {
			instance = new UpdateTipsPopup();
		}
		return instance;
	}

	// Members
	//
	private UpdateChecker updateChecker = null;
	/**
	 * Set by init; every show and hide call depends on it.
	 */
	private WindowManager windowManager = null;
	private View.OnKeyListener keyListener = new UpdateKeyListener(this);
	private Handler handler = new UpdateHandler(this);

	// UI part
	//
	private LinearLayout statusLayout = null;
	private TextView statusText;
	private ImageView statusIcon;
	private WindowManager.LayoutParams statusParams = null;
	/**
	 * Tracks whether statusLayout is attached, so each add and remove runs once; WindowManager
	 * rejects adding a view that is already added or removing one that is not.
	 */
	private boolean statusShown = false;
	
	void setStatusShown(boolean shown) {
		if (shown != statusShown) {
			statusShown = shown;
			if (!statusShown) {
				windowManager.removeView(statusLayout);
			} else {
				windowManager.addView(statusLayout, statusParams);
			}
		}
	}
	
	void showStatus(int status) {
		String sText = null;
		int sIcon = 0;
		// Status 1 sets text only, while 2 and 3 also set an icon; any other code leaves the text
		// unchanged and hides the icon.
		switch (status) {
		case 1:
			sText = "正在检测新版本...";
			break;
		case 2:
			sText = "无法访问网络！";
			sIcon = R.drawable.sapi_error;
			break;
		case 3:
			sText = "版本已经是最新！";
			sIcon = R.drawable.sapi_info;
			break;
		}

		if (sText != null) {
			statusText.setText(sText);
		}
		if (sIcon != 0) {
			statusIcon.setVisibility(View.VISIBLE);
			Context c = AppUtil.getContext();
			statusIcon.setImageDrawable(c.getResources().getDrawable(sIcon));
			// Only statuses with an icon schedule the auto-hide, so the checking status stays
			// until something else hides it.
			handler.sendMessageDelayed(handler.obtainMessage(257), 1000);
		} else {
			statusIcon.setVisibility(View.INVISIBLE);
		}
	}

	private void initStatusView(Context context) {
		statusIcon = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Sizes are dp scaled by density: a 24dp icon with a 15dp margin is 48px and 30px at
		// density 2.
		lp.leftMargin = (int)(15 * AppUtil.getDensity());
		lp.width = (int)(24 * AppUtil.getDensity());
		lp.height = (int)(24 * AppUtil.getDensity());
		lp.gravity = Gravity.CENTER;
		statusIcon.setLayoutParams(lp);
		
		statusText = new TextView(context);
		statusText.setTextSize(14);
		statusText.setTextColor(Color.DKGRAY);
		statusText.setGravity(Gravity.CENTER);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		lp.leftMargin = (int)(10 * AppUtil.getDensity());
		statusText.setLayoutParams(lp);
		
		statusLayout = new LinearLayout(context);
		statusLayout.addView(statusIcon);
		statusLayout.addView(statusText);
		statusLayout.setOrientation(LinearLayout.HORIZONTAL);
		statusLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.style_bg_update_1p));

		statusParams = new WindowManager.LayoutParams();
		statusParams.format = PixelFormat.RGBA_8888;
		// The strip is 200 by 60 dp, e.g. 400 by 120 px at density 2.
		statusParams.width = (int)(200 * AppUtil.getDensity());
		statusParams.height = (int)(60 * AppUtil.getDensity());
		statusParams.gravity = Gravity.CENTER;
		statusParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Not focusable and not touch-modal, so key input and touches outside the strip go to the
		// windows behind it.
		statusParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	}

	// UI part (Tips)
	private View tipsView = null;
	private View tipsInfoLayout = null;
	private WindowManager.LayoutParams tipsParams = null;
	/**
	 * Tracks whether tipsView is attached, guarding add and remove the same way as statusShown.
	 */
	private boolean tipsShown = false;

	void setTipsShown(boolean shown) {
		if (shown != tipsShown) {
			tipsShown = shown;
			if (!tipsShown) {
				windowManager.removeView(tipsView);
			} else {
				((TextView)tipsView.findViewById(R.id.TipsUpdateVersionNumber)).setText("当前版本：" + updateChecker.currentVersionName);
				((TextView)tipsView.findViewById(R.id.TipsUpdateInfoText)).setText(updateChecker.updateInfo);
				
				// Refreshed to the current display on each show, then the info panel is centred by
				// margins: a 1080px screen and an 800px panel give a left margin of 140. This
				// needs fixed pixel sizes in the panel's layout, since the negative MATCH_PARENT
				// or WRAP_CONTENT values would skew the result.
				tipsParams.width = windowManager.getDefaultDisplay().getWidth();
				tipsParams.height = windowManager.getDefaultDisplay().getHeight();
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)tipsInfoLayout.getLayoutParams();
				rlp.leftMargin = (tipsParams.width - rlp.width) / 2;
				rlp.topMargin = (tipsParams.height - rlp.height) / 2;
				tipsInfoLayout.setLayoutParams(rlp);
				windowManager.addView(tipsView, tipsParams);
			}
		}
	}

	private void initTipsView(Context context) {
		// tipsView is made focusable in touch mode below so the back key reaches keyListener.
		tipsView = LayoutInflater.from(context).inflate(R.layout.topview_tipsupdate, null);
		tipsInfoLayout = tipsView.findViewById(R.id.TipsUpdateInfoLayout);
		tipsView.findViewById(R.id.TipsUPdateBtnNotUpdate).setOnClickListener(this);
		tipsView.findViewById(R.id.TipsUpdateBtnRunUpdate).setOnClickListener(this);
		tipsView.setOnKeyListener(keyListener);
		tipsView.setFocusableInTouchMode(true);

		tipsParams = new WindowManager.LayoutParams();
		tipsParams.format = PixelFormat.RGBA_8888;
		tipsParams.gravity = Gravity.CENTER;
		tipsParams.width = windowManager.getDefaultDisplay().getWidth();
		tipsParams.height = windowManager.getDefaultDisplay().getHeight();
		tipsParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		tipsParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
	}

	// Initialization
	//
	public void init(Context context)
	{
		// windowManager is set first because initTipsView reads the display size from it.
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		initStatusView(context);
		initTipsView(context);
		updateChecker = new UpdateChecker(this);
		
		// If the package lookup fails, the exception is dropped and the checker's version fields
		// are left unset.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			updateChecker.currentVersion = info.versionCode;
			updateChecker.currentVersionName = info.versionName;
		} catch (Exception e) {
		}
	}

	private void runUpdate() {
		// The tips are hidden first; a finished download for the same apkPath is installed
		// directly instead of fetched again.
		setTipsShown(false);
		DownloadManager mgr = DownloadManager.getInstance();
		DownloadTask dl = mgr.getFinished(updateChecker.apkPath);
		if (dl != null)
		{
			// Already downloaded, install it directly
			AppUtil.installApk(dl.getLocalPath());
		}
		else
		{
			// The display name joins a fixed title with the latest version, and the new task uses
			// apkPath as its source and starts at once.
			String apkName = "游戏助手" + updateChecker.latestVersion;
			String iconPath = "http://cdn.example/avatar/1/201404/17/88f816dedc1b3b234e6b81f2d45bbe16.png";
			dl = mgr.addTask(updateChecker.apkPath, iconPath, apkName, "android.welvavan.update", updateChecker.latestVersion);
			dl.start();
		}
	}

	public void checkUpdate(boolean showTips) {
		// A reported update shows the tips; otherwise the status strip appears in checking state
		// only when showTips is set.
		if (updateChecker.checkForUpdate()) {
			setTipsShown(true);
		} else if (showTips) {
			setStatusShown(true);
			showStatus(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TipsUPdateBtnNotUpdate:
			setTipsShown(false);
			break;
		case R.id.TipsUpdateBtnRunUpdate:
			runUpdate();
			break;
		}
	}
}
