/*
 * Builds one shared choice panel with a title, description, tip and up to three buttons, and
 * forwards each button tap as message 769 through AppUtil. createView must run first, since
 * setButtons, setTexts and getView all use the views it stores; the caller places the returned
 * view itself.
 */
package com.welvavan.gametoolsdwaf.dialog;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;

public class ChildChooseDialog implements View.OnClickListener
{
	/**
	 * Created lazily by getInstance; calling createView again replaces every view it holds.
	 */
	private static ChildChooseDialog instance = null;
	private View rootView;
	private TextView titleText;
	private TextView tipsText;
	private TextView descText;
	private Button leftButton;
	private Button rightButton;
	private Button middleButton;
	
	public static synchronized ChildChooseDialog getInstance()
	{
        if (instance == null)
        {
            instance = new ChildChooseDialog();
        }
        return instance;
    }
	
	public void createView(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		this.rootView =  inflater.inflate(R.layout.layout_childchoose, null);	
		this.titleText = (TextView)rootView.findViewById(R.id.ChildChooseTextView);
		this.tipsText = (TextView)rootView.findViewById(R.id.ChildChooseTextTips);
		this.descText = (TextView)rootView.findViewById(R.id.ChildChooseTextDesc);
		this.leftButton = (Button)rootView.findViewById(R.id.ChildChooseBtnLeft);
		this.rightButton = (Button)rootView.findViewById(R.id.ChildChooseBtnRight);
		this.middleButton = (Button)rootView.findViewById(R.id.ChildChooseBtnMiddle);
		this.leftButton.setOnClickListener(this);
		this.rightButton.setOnClickListener(this);
		this.middleButton.setOnClickListener(this);
	}
	
	/**
	 * The left and right buttons are shown or hidden together. If either label is null, the whole
	 * button row is hidden and neither label changes. The middle button is handled on its own, so
	 * null for all three leaves no buttons, and all three are re-enabled on every call.
	 */
	public void setButtons(String left, String right, String middle)
	{
		int value = View.VISIBLE;
		if(left == null || right == null)
		{
			value = View.GONE;
		}else
		{
			this.leftButton.setText(left);
			this.rightButton.setText(right);
		}
		rootView.findViewById(R.id.ChildChooseBtnLayout).setVisibility(value);
		if(middle != null)
		{
			middleButton.setText(middle);
			value = View.VISIBLE;
		}else
		{
			value = View.GONE;
		}
		middleButton.setVisibility(value);
		leftButton.setEnabled(true);
		rightButton.setEnabled(true);
		middleButton.setEnabled(true);
	}

	public View getView() {
		return rootView;
	}
	
	/**
	 * A null title skips the whole update and keeps the previous texts and visibilities. Title and
	 * description are parsed as HTML, while tips are set as plain text.
	 */
	public void setTexts(String title, String desc, String tips)
	{
		if(title != null)
		{	
			this.titleText.setText(Html.fromHtml(title));
			
			int value = View.VISIBLE;
			if(desc != null)
			{
				this.descText.setText(Html.fromHtml(desc));
			}else
			{
				value = View.GONE;
			}
			this.descText.setVisibility(value);
			
			value = View.VISIBLE;
			if(tips != null)
			{
				this.tipsText.setText(tips);
			}else
			{
				value = View.GONE;
			}
			this.tipsText.setVisibility(value);
		}
	}

	/**
	 * Each button sends the same code with its position, 0 for left, 1 for right and 2 for middle,
	 * in both argument slots.
	 */
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.ChildChooseBtnLeft)
		{
			AppUtil.sendMessageWithArgs(769, 0, 0);
		}   
		if(v.getId() == R.id.ChildChooseBtnRight)
		{
			AppUtil.sendMessageWithArgs(769, 1, 1);
		}   
		if(v.getId() == R.id.ChildChooseBtnMiddle)
		{
			AppUtil.sendMessageWithArgs(769, 2, 2);
		} 
	}      
	
}
