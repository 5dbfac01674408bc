/*
 * Share callback for the chooser on the viewer screen. createIntent builds one ACTION_SEND intent
 * with an image MIME type and the image as EXTRA_STREAM, and returns that same object on later
 * calls. onAppSelected points the intent at the chosen app's activity, starts it and records a
 * share event. isAppAllowed accepts every package.
 */
package com.welvavan.gametoolsdwaf.Screencap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.files.FileUtil;
import com.welvavan.gametoolsdwaf.MyView.AppInfo;
import com.welvavan.gametoolsdwaf.MyView.ChooserCallback;

class ScreenViewShareListener implements ChooserCallback
{
	ScreenViewrActivity viewer = null;
	
    private Context context = null;
    private String imagePath = null;
    private Intent  shareIntent = null;
	
    public ScreenViewShareListener(ScreenViewrActivity v, Context ctx, String ipath)
    {
    	viewer = v;
    	context = ctx;
        imagePath = ipath;
        shareIntent = null;
    }
    
	@Override
	public Intent createIntent()
	{
        if (shareIntent != null) return shareIntent;
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtil.getFileUri(imagePath));
        return shareIntent;
	}

	@Override
	public void onAppSelected(AppInfo info)
	{
        // Relies on createIntent having run first, since shareIntent stays null until then.
        shareIntent.setComponent(new ComponentName(info.packageName, info.activityName));
        context.startActivity(shareIntent);
		AppPushStats.getInstance().record("share");
	}

	@Override
	public boolean isAppAllowed(String pkgname)
	{
		return true;
	}
	
}
