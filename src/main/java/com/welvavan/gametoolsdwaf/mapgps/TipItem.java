/*
 * One input-tip row, filled by TipSearchCallback: title holds the tip's district, subtitle its
 * name and city its adcode.
 */
package com.welvavan.gametoolsdwaf.mapgps;

class TipItem {
	final MapSearchActivity activity;
	String title;
	String subtitle;
	String city;

	TipItem(MapSearchActivity activity, String title, String subtitle, String city)
	{
		this.activity = activity;
		this.title = title;
		this.subtitle = subtitle;
		this.city = city;
	}

}
