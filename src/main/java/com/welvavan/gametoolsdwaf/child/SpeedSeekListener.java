/*
 * Shows the label for the current seek position while dragging and commits the speed only on
 * release.
 */
package com.welvavan.gametoolsdwaf.child;

import android.widget.SeekBar;

class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {

	final SpeedPanel panel;
	
	SpeedSeekListener(SpeedPanel p)
	{
		super();
		panel = p;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress runs 0 to 16 because of setMax(16), matching both label arrays; the checkbox
		// picks the table.
		String value = panel.checkBox.isChecked() ? panel.rateLabels[progress] : panel.speedLabels[progress];
		panel.speedText.setText("速度：" + value);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 999 is none of -1, 0 or 1, so changeSpeed reads the seek bar's position.
		panel.changeSpeed(999);
	}
}
