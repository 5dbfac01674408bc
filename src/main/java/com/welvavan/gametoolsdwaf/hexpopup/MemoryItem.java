/*
 * One memory entry: its address, its value as display text, and whether it has been added to the
 * results.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

class MemoryItem {
	
	final HexMemoryView owner;
	int address;
	String value;
	boolean added = false;
	
	MemoryItem(HexMemoryView owner, int address, String value) {
		this.owner = owner;
		this.address = address;
		this.value = value;
	}

}
