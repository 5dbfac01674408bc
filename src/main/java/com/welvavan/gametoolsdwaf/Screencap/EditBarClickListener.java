/*
 * Routes the edit screen's toolbar buttons by view id. Close finishes the activity, save finishes
 * it and then saves without sharing, and share saves with sharing while the screen stays open.
 */
package com.welvavan.gametoolsdwaf.Screencap;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;

class EditBarClickListener implements View.OnClickListener
{
	ScreenEditActivity activity = null;
	
	EditBarClickListener(ScreenEditActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		    case R.id.ScreenEditClose:
		    	activity.finish();
		    	break;
		    case R.id.ScreenEditSaveImage:
		    	activity.finish();
		    	activity.saveImage(false);
		    	break;
		    case R.id.ScreenEditShareImage:
		    	activity.saveImage(true);
		    	break;
		}
	}
}
