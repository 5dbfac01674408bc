/*
 * Maps the up, down and reset speed buttons to changeSpeed with +1, -1 and 0.
 */
package com.welvavan.gametoolsdwaf.child;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;

/**
 * 处理活动按钮点击事件
 *
 */
class SpeedClickListener implements View.OnClickListener {

	final SpeedPanel panel;
	
	SpeedClickListener(SpeedPanel p)
	{
		super();
		panel = p;
	}
	
	@Override
	public void onClick(View v) 
	{
		// The three checks are independent ifs; a view matches at most one id.
		if (v.getId() == R.id.ChildSpeedBtnUpTimer) panel.changeSpeed(1);
		if (v.getId() ==R.id.ChildSpeedBtnDownTimer) panel.changeSpeed(-1);
		if (v.getId() ==R.id.ChildSpeedBtnResetTimer) panel.changeSpeed(0);
	}
}
