/*
 * One page of the screenshot viewer. It inflates the page layout into itself and keeps the path of
 * its image. ScreenPagerAdapter calls loadImage when the page is created and clearImage when it is
 * destroyed, so the bitmap exists only between those calls.
 */
package com.welvavan.gametoolsdwaf.Screencap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.files.BitmapUtil;

class ScreenPageView extends LinearLayout
{
	ScreenViewrActivity viewer = null;
	String imagePath = null;
	private ImageView imageView = null;
	
    public ScreenPageView(ScreenViewrActivity v, Context context, String file)
    {
        super(context);
        viewer = v;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.viewpage_screenimg, this);
        imageView = (ImageView) view.findViewById(R.id.ViewPageScreenImageView);
        imagePath = file;
    }

    public void clearImage()
    {
        imageView.setImageBitmap(null);
    }
    
    public void loadImage()
    {
        // Decodes the file again on every call, because clearImage discards the previous bitmap.
        imageView.setImageBitmap(BitmapUtil.decodeFile(imagePath));
    }
    
}
