/*
 * Routes taps on the course overlay's buttons to its CourseTopView; the close and hide buttons
 * both remove the whole overlay, not just the web page.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;

class CourseClickListener implements View.OnClickListener {
	
	final CourseTopView owner;
	
	CourseClickListener(CourseTopView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TopViewCourseClose:
			owner.setShown(false);
			break;

		case R.id.TopViewCourseSearchBtn:
			// false asks for a keyword search, so an empty input box does nothing.
			owner.search(false);
			break;

		// Hides the overlay, then launches or fetches the community app.
		case R.id.TopViewSerachDown3F:
			owner.openCommunityApp();
			break;
			
		case R.id.TopViewCourseWebViewBack:
			owner.showWebPage(false, null);
			break;

		case R.id.TopViewCourseWebViewHide:
			owner.setShown(false);
			break;
		}
	}
	
}
