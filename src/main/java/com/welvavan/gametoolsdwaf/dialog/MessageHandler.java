/*
 * Applies messages to the overlay's views and state on the thread whose looper the handler was
 * built on. These come from the watcher task and other senders. Codes it does not know are passed
 * on to the plugin panel once attach has created it.
 */
package com.welvavan.gametoolsdwaf.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.ServiceManager;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.hexpopup.UpdateTipsPopup;

class MessageHandler extends Handler {

	final OverlayManager owner;

	MessageHandler(OverlayManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 更新当前应用
		case 512:
			owner.updateCurrentApp(msg.arg1, msg.getData().getString("pack"));
			break;
		// 切换状态
		case 256:
			owner.setState(msg.arg1);
			break;
		// 权限检查倒计时
		case 1: {
			// 99 marks the countdown as finished, so a tick still pending after the result ends
			// the loop.
			if (owner.permissionCountdown == 99)
				break;
			if (owner.permissionCountdown == 0) {
				// At zero a 261 with arg1 -1 goes out, which the result case treats as not
				// granted.
				AppUtil.sendMessageWithArgs(261, -1, -1);
			} else {
				// Post-decrement shows the value and then lowers it: starting from 25 the tips
				// read 25 down to 1, one per second, and the 26th tick sends the timeout.
				String s = String.format("星河助手正获取权限,请允许（%d）", owner.permissionCountdown--);
				((TextView) owner.tipsView.findViewById(R.id.TopViewTipsRootMessage)).setText(s);
				owner.handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
			break;
		// 权限检查结果
		case 261: {
			// Only the first result counts; by then the tips window has been removed, so a later
			// timeout or answer must not remove it again.
			if (owner.permissionGranted)
				break;

			owner.permissionGranted = true;
			owner.permissionCountdown = 99;
			owner.windowManager.removeView(owner.tipsView);

			// Any arg1 other than 1, including the -1 timeout, takes the not-running path, which
			// opens the help screen.
			if (msg.arg1 == 1)
				owner.setServiceRunning(true);
			if (msg.arg1 != 1)
				owner.setServiceRunning(false);

			Context context = AppUtil.getContext();
			UpdateTipsPopup.getInstance().init(context);
			UpdateTipsPopup.getInstance().checkUpdate(false);
		}
			break;
		// 显示提示
		case 259: {
			AppUtil.showToast(msg.getData().getString("log"));
		}
			break;
		// 退出服务
		case 260:
			ServiceManager.stopDaemon(AppUtil.getContext());
			break;
		// 入口按钮位置
		case 257: {
			owner.entryParams.x = msg.arg1;
			owner.entryParams.y = msg.arg2;
			owner.windowManager.updateViewLayout(owner.entryView, owner.entryParams);
		}
			break;
		// 返回按钮显示
		case 515: {
			// arg1 is used as a View visibility constant.
			owner.titleBackButton.setVisibility(msg.arg1);
		}
			break;
		// 有新版本
		case 513: {
			owner.updateCheckVersion(msg);
		}
			break;
		// 加载进度
		case 24117251: {
			ChildLoadingDialog.getInstance().setProgress(msg.arg1, msg.arg2);
		}
			break;
		default:
			// Before attach builds the panel, unknown codes are dropped.
			if (owner.childPanel == null)
				break;
			owner.childPanel.handleMessage(msg);
			break;
		}
	}
}
