/*
 * Owns the service's floating windows: a permission tips window, a draggable entry button, and a
 * full-screen main frame with a menu and a plugin panel. attach must run first to build them. The
 * permission result then calls setServiceRunning, which on success starts a 500 ms watch of the
 * app in front. state records which window is added, and setState swaps windows, so the entry
 * button and the main frame are never both on screen. The listener, handler and timer classes in
 * this package read and write the package-private fields directly.
 */
package com.welvavan.gametoolsdwaf.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.HelperActivity;
import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.child.PluginPanel;

import java.util.Timer;
import java.util.TimerTask;

/** 覆盖管理 */
public class OverlayManager {
	/** 窗口管理 */
	WindowManager windowManager = null;
	/** 起始界面 */
	ImageView entryView = null;
	/** 主界面窗口 */
	View mainView = null;
	/** 子面板 */
	PluginPanel childPanel = null;
	/** 菜单界面 */
	private View menuLayout = null;
	/** 框架 */
	private View frameLayout = null;
	/** 起始按钮 */
	LayoutParams entryParams = null;
	/** 主框架 */
	private LayoutParams mainParams = null;
	/** 提示布局 */
	View tipsView = null;
	/** 提示 */
	private LayoutParams tipsParams = null;
	/** 返回按钮 */
	ImageView titleBackButton = null;
	/** 当前顶部应用进程号,0-系统应用 */
	int currentPid = 0;
	/** 当前顶部应用标签 */
	String currentLabel = null;
	/** 权限检查倒计时,99表示已结束 */
	int permissionCountdown = 0;
	/** 是获取权限过 */
	boolean permissionGranted = false;
	/** 消息处理 */
	Handler handler = new MessageHandler(this);
	/** 是否弹出了悬浮菜单 */
	boolean menuVisible = false;
	/** 主界面状态,16-隐藏,17-主界面,18-悬浮入口 */
	int state = 0;
	/** 检测线程 */
	private Timer timer = null;
	/** 检测任务 */
	private TimerTask timerTask = new AppWatchTask(this);
	/** 起始按钮触控监听 */
	private OnTouchListener entryTouchListener = new EntryTouchListener(this);
	/** 按钮按键监听 */
	private OnKeyListener keyListener = new BackKeyListener(this);
	/** 面板控件点击 */
	private OnTouchListener frameTouchListener = new FrameTouchListener(this);
	/** 界面点击事件 */
	private OnClickListener clickListener = new MenuClickListener(this);

	/**
	 * 更新数据
	 */
	final void updateCurrentApp(int pid, String packageName) {
		// 获取程序标签
		currentLabel = AppUtil.getAppLabel(packageName, true);
		// 程序标签为空用系统应用
		if (currentLabel.length() == 0) {
			// An empty label means a system app, so pid 0 is forced.
			currentLabel = "系统应用";
			pid = 0;
		}

		// Debug mode replaces the label with the raw pid.
		if (AppConfig.debugMode)
			currentLabel = "[" + pid + "]";

		// For a label X and pid 1234 the title is "当前：X" plus a second line with the helper's
		// version, because the separate version line is hidden in that case.
		String title = "当前：" + currentLabel;
		// Pid 0 shows the version line, any other pid shows the process button instead.
		if (pid == 0) {
			mainView.findViewById(R.id.MainFrameVerName).setVisibility(View.VISIBLE);
			mainView.findViewById(R.id.MainFrameProcKillButton).setVisibility(View.GONE);
		} else {
			title += "\n星河助手" + AppUtil.getVersionName();
			mainView.findViewById(R.id.MainFrameVerName).setVisibility(View.GONE);
			mainView.findViewById(R.id.MainFrameProcKillButton).setVisibility(View.VISIBLE);
		}

		((TextView) mainView.findViewById(R.id.MainFrameProcText)).setText(title);

		// A hidden overlay is shown first. If the pid changed, the next step collapses it to the
		// entry button.
		if (state == 16)
			this.setState(17);

		// The panel resets only when the pid differs, so the same app arriving again keeps its
		// state.
		if (pid != currentPid) {
			currentPid = pid;
			this.childPanel.showGrid();
			// The panel goes back to its grid and then restarts with the new pid, package and
			// label.
			this.childPanel.stopAllAndShow(currentPid, packageName, currentLabel);

			// setState(18) also unpauses the panel; when the entry tap is the caller, its own
			// setState(17) follows and reopens the frame.
			this.setState(18);
		}
	}

	void updateCheckVersion(Message msg) {
		// The message's contents are not read: any 513 only adds a red suffix to the menu's update
		// item, rendered through Html.fromHtml.
		String ver = com.welvavan.gametoolsdwaf.files.FormatUtils.colorText("#ee3333", "（有新版）");
		((TextView) mainView.findViewById(R.id.MainMenuCheckVer)).setText(Html.fromHtml("更新" + ver));
	}

	/** 设置弹出悬浮菜单 */
	void setMenuVisible(boolean value) {
		// setState calls this with false on each real change, so the menu never stays open across
		// a window swap.
		this.menuVisible = value;

		int av = value ? View.VISIBLE : View.GONE;
		this.menuLayout.setVisibility(av);

		if (value) {
			// The count is refreshed each time the menu opens: unfinished downloads if there are
			// any, otherwise finished ones. For example, 0 unfinished and 3 finished gives
			// "下载管理（3）", and 0 of both leaves the plain label.
			int allNum = DownloadManager.getInstance().unfinished.size();
			if (allNum == 0)
				allNum = DownloadManager.getInstance().finished.size();
			String str = "下载管理";
			if (allNum > 0) str += "（" + allNum + "）";
			((TextView) mainView.findViewById(R.id.MainMenuDownManager)).setText(str);
		}
	}

	void setServiceRunning(boolean enable) {
		// The flag is set first because setState does nothing while serviceRunning is false.
		AppConfig.serviceRunning = enable;
		if (enable) {
			this.setState(17);
			// The null check stops a second true result from scheduling the same TimerTask again,
			// which Timer rejects with an exception; after release the timer stays non-null, so
			// the watch is never restarted.
			if (timer == null) {
				timer = new Timer();
				// The first run is immediate, then one every 500 ms on the timer's own thread.
				timer.schedule(timerTask, 0, 500);
			}
		} else {
			Context context = AppUtil.getContext();
			Intent intent = new Intent();
			// NEW_TASK is required to start an activity from a context that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, HelperActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Adds the tips window at once and starts the countdown; the window stays until the first 261
	 * result or release removes it.
	 */
	private void initTipsView(Context context) {
		tipsView = LayoutInflater.from(context)
				.inflate(R.layout.topview_tipsroot, null);

		// The window is 240 by 120 dp, for example 480 by 240 px at density 2, and sits 30 px
		// below the top center.
		int width = (int) (240 * AppUtil.getDensity());
		int height = (int) (120 * AppUtil.getDensity());
		tipsParams = new WindowManager.LayoutParams(width, height,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		tipsParams.y = 30;
		tipsParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

		windowManager.addView(tipsView, tipsParams);

		permissionCountdown = 25;
		// From here the handler's code 1 ticks once a second.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Only builds the entry button; setState(18) adds it to the window manager.
	 */
	private void initEntryView(Context context) {
		entryView = new ImageView(context);

		entryView.setOnTouchListener(entryTouchListener);
		entryView.setBackgroundResource(R.drawable.icon_entry_normal);

		entryParams = new WindowManager.LayoutParams();
		entryParams.format = PixelFormat.RGBA_8888;
		entryParams.width = (int) (50 * AppUtil.getDensity());
		entryParams.height = (int) (50 * AppUtil.getDensity());
		// With centre gravity, x and y are offsets from the screen centre; dragging and code 257
		// change them.
		entryParams.gravity = Gravity.CENTER;
		entryParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		// NOT_TOUCH_MODAL lets touches outside the 50 dp button reach the app below, and
		// NOT_FOCUSABLE leaves key input to it too.
		entryParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE |
				LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}

	/**
	 * Builds the full-screen frame without adding it; setState(17) adds it.
	 */
	private void initMainFrame(Context context) {
		mainView = LayoutInflater.from(context).inflate(R.layout.layout_mainframe, null);
		// Focusable in touch mode so the frame can take the Back key for keyListener.
		mainView.setFocusableInTouchMode(true);
		mainView.setOnKeyListener(keyListener);
		mainView.setOnTouchListener(frameTouchListener);

		mainParams = new WindowManager.LayoutParams();
		mainParams.format = PixelFormat.RGBA_8888;
		mainParams.gravity = Gravity.CENTER;
		mainParams.width = windowManager.getDefaultDisplay().getWidth();
		mainParams.height = windowManager.getDefaultDisplay().getHeight();
		mainParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		mainParams.flags = LayoutParams.FLAG_DISMISS_KEYGUARD;

		frameLayout = mainView.findViewById(R.id.MainFrameLayout);
		// The outer view and the inner frame share one touch listener, which tells them apart by
		// the view it is given.
		frameLayout.setOnTouchListener(frameTouchListener);

		titleBackButton = (ImageView) mainView.findViewById(R.id.MainFrameTitleBackBtn);
		// Hidden until code 515 sets its visibility.
		titleBackButton.setVisibility(View.GONE);

		((TextView) mainView.findViewById(R.id.MainFrameVerName))
				.setText("星河助手" + AppUtil.getVersionName());

		mainView.findViewById(R.id.MainFrameCourseText).setOnClickListener(clickListener);
		mainView.findViewById(R.id.MainFrameTitleMenuBtn).setOnClickListener(clickListener);
		mainView.findViewById(R.id.MainFrameTitleBackBtn).setOnClickListener(clickListener);

		mainView.findViewById(R.id.MainMenuCheckVer).setOnClickListener(clickListener);
		mainView.findViewById(R.id.MainMenuOpenHelp).setOnClickListener(clickListener);
		mainView.findViewById(R.id.MainMenuExitProc).setOnClickListener(clickListener);
		mainView.findViewById(R.id.MainMenuResetSearch).setOnClickListener(clickListener);
		mainView.findViewById(R.id.MainMenuDownManager).setOnClickListener(clickListener);
		mainView.findViewById(R.id.MainFrameProcKillButton).setOnClickListener(clickListener);

		menuLayout = mainView.findViewById(R.id.MainMenuLayout);
		// The menu starts closed, matching menuVisible false.
		menuLayout.setVisibility(View.GONE);
	}

	/** Takes the overlay's windows away and stops watching the app in front. */
	public void release() {
		// The watcher is cancelled first so no new 256 or 512 messages arrive, then the queue is
		// cleared, including any pending countdown tick.
		if (timer != null)
			timer.cancel();
		handler.removeCallbacksAndMessages(null);
		// The tips window is still added only while no permission result has come.
		if (!permissionGranted)
			windowManager.removeView(tipsView);
		// This must run before serviceRunning is cleared, since setState ignores calls once it is
		// false; it removes whichever window is shown.
		setState(16);
		AppConfig.serviceRunning = false;
	}

	/** 设置状态 */
	public void setState(int value) {
		// Changes are ignored until setServiceRunning(true), whose own call moves the state from 0
		// to 17.
		if (!AppConfig.serviceRunning)
			return;

		if (value != this.state) {
			// Only states 17 and 18 own a window, so leaving 0 or 16 removes nothing.
			if (this.state == 17)
				windowManager.removeView(mainView);
			if (this.state == 18)
				windowManager.removeView(entryView);

			this.setMenuVisible(false);
			this.state = value;

			// The panel is paused only while the main frame is shown; in 18, 16 or any other value
			// it runs.
			if (this.state == 17) {
				// The size is read again on each show, so a changed display size is picked up.
				mainParams.width = windowManager.getDefaultDisplay().getWidth();
				mainParams.height = windowManager.getDefaultDisplay().getHeight();
				windowManager.addView(mainView, mainParams);
				childPanel.setPaused(true);
			} else if (this.state == 18) {
				windowManager.addView(entryView, entryParams);
				childPanel.setPaused(false);
			} else {
				childPanel.setPaused(false);
			}
		}
	}

	/**
	 * Order matters here. AppUtil gets the context and handler first, and windowManager must be
	 * set before the three init methods, since initTipsView adds a window and initMainFrame reads
	 * the display size. The plugin panel is created last, from the frame's grid and child layout.
	 */
	public void attach(Context context) {
		AppUtil.init(context, handler);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.initTipsView(context);
		this.initEntryView(context);
		this.initMainFrame(context);

		// The child dialogs build their views with the same context.
		ChildInputDialog.getInstance().createView(context);
		ChildChooseDialog.getInstance().createView(context);
		ChildLoadingDialog.getInstance().createView(context);

		GridView gridView = (GridView) mainView.findViewById(R.id.MainFrameChildGridView);
		ViewGroup root = (ViewGroup) mainView.findViewById(R.id.MainFrameChildLayout);
		childPanel = new PluginPanel(root, gridView);
	}
}
