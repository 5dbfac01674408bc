/*
 * Touch handler shared by the three edit boxes of ChildInputDialog. A press on a range box makes
 * that box the keypad target by moving owner.inputField, disabling that box and enabling the
 * other.
 */
package com.welvavan.gametoolsdwaf.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.welvavan.gametoolsdwaf.R;

class InputRangeTouchListener implements View.OnTouchListener 
{
	final ChildInputDialog owner;
	
	InputRangeTouchListener(ChildInputDialog owner) 
	{
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
			if(v.getId() == R.id.ChildInputRangeMinEdit)
			{
				this.owner.inputField = this.owner.rangeMinEdit;
				this.owner.rangeMinEdit.setEnabled(false);
				this.owner.rangeMaxEdit.setEnabled(true);
			}else if(v.getId() == R.id.ChildInputRangeMaxEdit)
			{
				this.owner.inputField = this.owner.rangeMaxEdit;
				this.owner.rangeMaxEdit.setEnabled(false);
				this.owner.rangeMinEdit.setEnabled(true);
			}
        }          
        // Returning true consumes every touch, so the boxes' own touch handling, such as focusing
        // and cursor placement, never runs; a touch on the single-value box changes nothing.
        return true;		
	}
}
