/*
 * Holds one record of time, address, summary and title, with empty strings and zero as the cleared
 * state.
 */
package com.welvavan.gametoolsdwaf.daemon;

class ItemInfo
{
	public long		 	time		= 0;
	public String		address		= "";
	public String		summary		= "";
	public String		title		= "";
	
	// constructor
	ItemInfo() {
		reset ();
	}
	
	// copy constructor
	ItemInfo(ItemInfo o) {
		title 	= o.title;
		address	= o.address;
		summary	= o.summary;
		time	= o.time;
	}

	/**
	 * Restores the same cleared state that the field initialisers set.
	 */
	public void reset() {
		address = summary = title = "";
		time = 0;
	}
}
