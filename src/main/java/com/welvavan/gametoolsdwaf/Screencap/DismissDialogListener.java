/*
 * Dialog button handler that closes the dialog it belongs to and does nothing else.
 */
package com.welvavan.gametoolsdwaf.Screencap;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener
{
	ScreenDirActivity activity = null;
	
	DismissDialogListener(ScreenDirActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int i)
	{
		dlg.dismiss();
	}
};
