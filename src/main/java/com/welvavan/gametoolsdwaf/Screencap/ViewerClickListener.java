/*
 * Routes the viewer's toolbar buttons by view id: close finishes through activity.instance, and
 * the other two buttons edit or share the image. Other ids are ignored.
 */
package com.welvavan.gametoolsdwaf.Screencap;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;

class ViewerClickListener implements View.OnClickListener
{
	ScreenViewrActivity activity = null;
	
	ViewerClickListener(ScreenViewrActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		    case R.id.ScreenViewCloseButton:
		             activity.instance.finish();
		    	     break;
		    case R.id.ScreenViewEditImage:
		    	     activity.editImage();
		    	     break;
		    case R.id.ScreenViewShareImage:
		    	     activity.shareImage();
		    	     break;
		}
	}
}
