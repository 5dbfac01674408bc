/*
 * Opens the "url" entry of the tapped search result in the overlay's web view.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class CourseItemClickListener implements AdapterView.OnItemClickListener {
	
	final CourseTopView owner;
	
	CourseItemClickListener(CourseTopView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions at or beyond results.size() are ignored, so a tap can never index past the
		// parsed results.
		if (position < owner.results.size()) {
			String url = (String)((Map)owner.results.get(position)).get("url");
			owner.showWebPage(true, url);
		}
	}
	
}
