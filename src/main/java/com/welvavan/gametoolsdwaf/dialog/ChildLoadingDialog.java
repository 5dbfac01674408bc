/*
 * Holds one shared loading panel with a title, a tip line and a circular progress bar. createView
 * inflates it and must run before setProgress, setContent or getView.
 */
package com.welvavan.gametoolsdwaf.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.MyView.ProgressBarCircle;
import com.welvavan.gametoolsdwaf.R;

public class ChildLoadingDialog 
{
	private static ChildLoadingDialog instance = null;
	private TextView titleText;
	private TextView tipsText;
	private ProgressBarCircle progressBar;
	
	/**
	 * Fallback tips, filled in createView; setContent picks one when no mark is given.
	 */
	private String[] tips;
	
	private View rootView;
	
	public static synchronized ChildLoadingDialog getInstance()
	{
        if (instance == null)
        {
            instance = new ChildLoadingDialog();
        }
        return instance;
    }
	
	public void setProgress(int value, int max)
	{
		this.progressBar.setProgressAndMax(value, max);
	}

	public void createView(Context context) 
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		this.rootView =  inflater.inflate(R.layout.layout_childloading, null);	
		this.tipsText = (TextView)rootView.findViewById(R.id.ChildLoadingTextTips);
		this.titleText = (TextView)rootView.findViewById(R.id.ChildLoadingTextTitle);
		this.progressBar = (ProgressBarCircle)rootView.findViewById(R.id.ChildLoadingProgressBar);
		this.tips = new String[]{"联合搜索可以改商店里的价格",
										  "星河社区有更多最新的攻略信息",
										  "普通搜索搜不到的时候可以开启反加密", 
										  "看最新教程和新鲜事请关注星河社区", 
										  "遇到问题可以到QQ交流群反馈哦"};
	}

	public void setContent(String title, String mark) 
	{	
		// Each call resets the bar to 0 of 0 before the texts change, and a null title gets a
		// fixed default text.
		this.progressBar.setProgressAndMax(0, 0);;
		if(title == null)
		{
			title = "正在搜索数据，请稍等...";
		}
		this.titleText.setText(title);
		if(mark != null)
		{
			this.tipsText.setText(mark);
		}else
		{
			// Each of the five tips is picked with the same chance.
			int index = (int)(Math.random() * (this.tips.length));
			this.tipsText.setText(this.tips[index]);
		}
	}
	
	public View getView() {
		return rootView;
	}
}
