/*
 * Resets the speed to normal whenever the window-mode checkbox changes state.
 */
package com.welvavan.gametoolsdwaf.child;

import android.widget.CompoundButton;

class SpeedCheckListener implements CompoundButton.OnCheckedChangeListener {

	final SpeedPanel panel;
	
	SpeedCheckListener(SpeedPanel p)
	{
		super();
		panel = p;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Delta 0 sets the index to 8, the normal entry of both tables.
		panel.changeSpeed(0);
	}
}
