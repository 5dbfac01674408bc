/*
 * Keeps every link inside the overlay's web view by loading it there and reporting the navigation
 * as handled.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CourseWebViewClient extends WebViewClient {
	
	final CourseTopView owner;

	CourseWebViewClient(CourseTopView owner) {
		this.owner = owner;
	}

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      view.loadUrl(url);
      return true;
    }
	
}
