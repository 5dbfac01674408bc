/*
 * Handles the back key on the course overlay in two steps: a press while a web page is open
 * returns to the result list, and a press on the list hides the overlay.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.KeyEvent;
import android.view.View;

import com.welvavan.gametoolsdwaf.R;

class CourseKeyListener implements View.OnKeyListener {
	
	final CourseTopView owner;

	CourseKeyListener(CourseTopView owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (owner.contentView.findViewById(R.id.TopViewCourseWebLayout).getVisibility() != View.GONE) {
					owner.showWebPage(false, null);
				} else {
					owner.setShown(false);
				}
			}
		}
		
		// Returning false lets the key still reach other handlers.
		return false;
	}
	
}
