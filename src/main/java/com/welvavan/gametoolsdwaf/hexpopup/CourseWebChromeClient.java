/*
 * Mirrors the web view's load progress in the overlay's progress bar. At 100 it hides the bar and
 * shows the back button that showWebPage hid when the load began.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welvavan.gametoolsdwaf.R;

class CourseWebChromeClient extends WebChromeClient {

	final CourseTopView owner;

	CourseWebChromeClient(CourseTopView owner) {
		this.owner = owner;
	}

	@Override
    public void onProgressChanged(WebView view, int newProgress) {
		owner.progressBar.setProgress(newProgress);
		if (newProgress >= 100) {
			owner.progressBar.setVisibility(View.GONE);
			owner.contentView.findViewById(R.id.TopViewCourseWebViewBack).setVisibility(View.VISIBLE);
		}
	}
	
}
