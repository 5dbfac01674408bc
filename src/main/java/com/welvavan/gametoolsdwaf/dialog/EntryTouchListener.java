/*
 * Drags the floating entry button by raw screen deltas, and turns a short tap on it into opening
 * the main frame for the app in front.
 */
package com.welvavan.gametoolsdwaf.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;

class EntryTouchListener implements OnTouchListener {

	final OverlayManager owner;
	/**
	 * lastX and lastY hold the previous move point for step-by-step dragging; downX and downY keep
	 * the press point for the tap test.
	 */
	float lastX, downX;
	float lastY, downY;

	EntryTouchListener(OverlayManager owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		float newX = e.getRawX();
		float newY = e.getRawY();

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = downX = newX;
			lastY = downY = newY;
			owner.entryView.setBackgroundResource(R.drawable.icon_entry_down);
			break;
		case MotionEvent.ACTION_UP: {
			owner.entryView.setBackgroundResource(R.drawable.icon_entry_normal);
			// A tap is a release within 9 dp of the press on both axes: at density 2 the slop is
			// 18 px, so a 20 px move counts as a drag and opens nothing.
			int tapSlop = (int) (9 * AppUtil.getDensity());
			if (Math.abs(newX - downX) > tapSlop
					|| Math.abs(newY - downY) > tapSlop)
				break;
			// The front app is read fresh here, because AppWatchTask skips updates while the entry
			// button is shown with a known pid.
			String topPackage = AppUtil.getTopPackageName();
			int pid = AppUtil.getPidByProcessName(topPackage);
			owner.updateCurrentApp(pid, topPackage);
			// If the pid changed, updateCurrentApp has just ended in state 18, so this call is the
			// one that opens the main frame.
			owner.setState(17);
		}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves apply only while the entry button is in its window.
			if (owner.state != 18) break;
			owner.entryParams.x = (int) (owner.entryParams.x + (newX - lastX));
			owner.entryParams.y = (int) (owner.entryParams.y + (newY - lastY));
			owner.windowManager.updateViewLayout(owner.entryView, owner.entryParams);
			lastX = newX;
			lastY = newY;
			break;
		default:
			break;
		}
		return false;
	}

}
