/*
 * Sends clicks on the title bar buttons and menu items of the main frame to the overlay, the
 * plugin panel or app-wide actions.
 */
package com.welvavan.gametoolsdwaf.dialog;

import android.view.View;
import android.view.View.OnClickListener;

import com.welvavan.gametoolsdwaf.HelperActivity;
import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.appshop.AppManagerActivity;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.hexpopup.CourseTopView;
import com.welvavan.gametoolsdwaf.hexpopup.UpdateTipsPopup;

class MenuClickListener implements OnClickListener {

	final OverlayManager owner;

	MenuClickListener(OverlayManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MainFrameTitleMenuBtn:
			owner.setMenuVisible(!owner.menuVisible);
			break;
		case R.id.MainFrameTitleBackBtn:
			owner.childPanel.showGrid();
			break;
		case R.id.MainFrameCourseText: {
			// The label goes out only for a pid above zero, so a system app passes null.
			String label = owner.currentPid > 0 ? owner.currentLabel : null;
			CourseTopView.getInstance().show(label);
		}
			break;
		case R.id.MainMenuCheckVer:
			UpdateTipsPopup.getInstance().checkUpdate(true);
			break;
		case R.id.MainMenuOpenHelp:
			AppUtil.startActivityByClass(HelperActivity.class);
			break;
		case R.id.MainMenuExitProc:
			// 260 is the code MessageHandler handles by stopping the daemon.
			AppUtil.sendMessageWithArgs(260, 0, 0);
			break;
		case R.id.MainMenuResetSearch:
			owner.childPanel.stopAll();
			break;
		case R.id.MainMenuDownManager:
			AppManagerActivity.startAppManager(1);
			break;
		case R.id.MainFrameProcKillButton:
			// Uses the current pid; updateCurrentApp shows this button only when that pid is
			// non-zero.
			owner.childPanel.releaseMemory(owner.currentPid);
			break;
		default:
			break;
		}

		// Every click except the menu toggle closes the menu afterwards.
		if (v.getId() != R.id.MainFrameTitleMenuBtn)
			owner.setMenuVisible(false);
	}

}
