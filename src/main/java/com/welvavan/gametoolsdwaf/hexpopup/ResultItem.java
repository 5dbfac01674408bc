/*
 * One list row: a module header when address is 0, otherwise an address with its displayed value;
 * checking a value row updates the owner's selection count.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

class ResultItem
{
	final HexResultPopup owner;
	
	boolean checked;
	public int groupIndex;
	public int address;
	public int childIndex;
	public String title;
	String valueText;

	ResultItem(HexResultPopup owner, int group, int child, int addr, String value, String title)
	{
		this.owner = owner;
		
		this.checked = false;
		this.groupIndex = group;
		this.childIndex = child;
		this.address = addr;
		this.valueText = value;
		this.title = title;
	}
	
	public void setChecked(boolean value)
	{
		// Acting only on a real change keeps the count from drifting when a row is set to the
		// state it already has.
		if (checked != value) {
			checked = !checked;
			if (address != 0) {
				owner.updateSelectCount(checked);
			}
		}
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void toggle()
	{
		setChecked(!checked);
	}
}
