package com.welvavan.gametoolsdwaf.Screencap;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvavan.gametoolsdwaf.MyView.AppChooserDialog;
import com.welvavan.gametoolsdwaf.R;

import java.util.ArrayList;
import java.util.List;

/** Pages through the screenshots that ScreenDirActivity lists, from the one tapped. */
public class ScreenViewrActivity extends Activity
{
	List pages = new ArrayList();
	Activity instance = this;
	private ArrayList<String> labels = null;
	private ViewPager pager = null;
	private View.OnClickListener clickListener = new ViewerClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenview);
		labels = getIntent().getStringArrayListExtra("labels");
		for (String file : getIntent().getStringArrayListExtra("files"))
			pages.add(new ScreenPageView(this, this, file));
		pager = (ViewPager) findViewById(R.id.ScreenViewPager);
		pager.setAdapter(new ScreenPagerAdapter(this));
		pager.setCurrentItem(getIntent().getIntExtra("index", 0));
		findViewById(R.id.ScreenViewCloseButton).setOnClickListener(clickListener);
		findViewById(R.id.ScreenViewEditImage).setOnClickListener(clickListener);
		findViewById(R.id.ScreenViewShareImage).setOnClickListener(clickListener);
	}

	private String currentPath()
	{
		return ((ScreenPageView) pages.get(pager.getCurrentItem())).imagePath;
	}

	void editImage()
	{
		ScreenEditActivity.open(currentPath(), labels.get(pager.getCurrentItem()), 1);
	}

	void shareImage()
	{
		new AppChooserDialog(this, new ScreenViewShareListener(this, this, currentPath()));
	}
}
