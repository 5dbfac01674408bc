/*
 * Lets the user set a target app's speed from a 17-step table, either in normal mode or in window
 * mode, chosen by a checkbox. Button, checkbox and seek-bar listeners all call changeSpeed, which
 * clamps the index, picks the delay from the table for the current mode and sends it over the
 * app's channel only when it differs from the last one sent. updateView mirrors speedIndex into
 * the checkbox and seek bar, and AppConfig.speedEnabled (non-normal speed) keeps the panel
 * persistent.
 */
package com.welvavan.gametoolsdwaf.child;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.daemon.ChannelManager;
import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.device.AppUtil;

public class SpeedPanel extends BasePanel {
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// 私有变量
	private View rootView = null;
	TextView speedText = null;
	CheckBox checkBox = null;
	private SeekBar seekBar = null;
	
	private View.OnClickListener clickListener = new SpeedClickListener(this);
	private CompoundButton.OnCheckedChangeListener checkListener = new SpeedCheckListener(this);
	private SeekBar.OnSeekBarChangeListener seekListener = new SpeedSeekListener(this);
	
	/**
	 * Parallel 17-entry tables indexed by seek position 0 to 16; index 8 is normal, at 20000 in
	 * both tables.
	 */
	private int[] speedDelays = new int[17];
	private int[] speedRates = new int[17];
	String[] speedLabels = new String[17];
	String[] rateLabels = new String[17];
	/**
	 * Seek position, plus 100 in window mode; for example, 111 is position 11 in window mode.
	 */
	private int speedIndex = 8;
	/**
	 * Last delay sent or reset; used to skip sending an unchanged value.
	 */
	private int speedDelay = 20000;
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// 私有方法
	
	SpeedPanel(int image, String title, ViewGroup parent)
	{
		super(image, title, parent);
	}
	
	void updateView(int index)
	{
    	// Values of 100 and up encode window mode; the remainder is the seek position.
    	boolean windowMode = index >= 100;
    	checkBox.setChecked(windowMode);
    	seekBar.setProgress(index % 100);
    	// Reads the field speedIndex, not the argument; both are equal at every call in this
    	// class.
    	AppConfig.speedEnabled = (speedIndex % 100 != 8);
	}
	
    private void initView(Context context)
    {
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.layout_childspeed, null);
    	// 局部定义
		rootView.findViewById(R.id.ChildSpeedBtnUpTimer).setOnClickListener(clickListener);
		rootView.findViewById(R.id.ChildSpeedBtnDownTimer).setOnClickListener(clickListener);
		rootView.findViewById(R.id.ChildSpeedBtnResetTimer).setOnClickListener(clickListener);
        seekBar = (SeekBar) rootView.findViewById(R.id.ChildSpeedSeekBar);
        speedText = (TextView) rootView.findViewById(R.id.ChildSpeedMessageText);
        checkBox = (CheckBox) rootView.findViewById(R.id.ChildSpeedCheckboxWnd);
    	// 数据初始化
        seekBar.setMax(16);
        checkBox.setOnCheckedChangeListener(checkListener);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // 显示变速
        speedLabels[0] = "-100X";
        speedDelays[0] = 500;
        speedLabels[1] = "-50X";
        speedDelays[1] = 1000;
        speedLabels[2] = "-32X";
        speedDelays[2] = 2000;
        speedLabels[3] = "-16X";
        speedDelays[3] = 3000;
        speedLabels[4] = "-8X";
        speedDelays[4] = 4000;
        speedLabels[5] = "-4X";
        speedDelays[5] = 5000;
        speedLabels[6] = "-2X";
        speedDelays[6] = 10000;
        speedLabels[7] = "-1X";
        speedDelays[7] = 15000;
        speedLabels[8] = "正常";
        speedDelays[8] = 20000;
        speedLabels[9] = "+1X";
        speedDelays[9] = 30000;
        speedLabels[10] = "+2X";
        speedDelays[10] = 40000;
        speedLabels[11] = "+4X";
        speedDelays[11] = 60000;
        speedLabels[12] = "+8X";
        speedDelays[12] = 80000;
        speedLabels[13] = "+16X";
        speedDelays[13] = 160000;
        speedLabels[14] = "+32X";
        speedDelays[14] = 320000;
        speedLabels[15] = "+50X";
        speedDelays[15] = 500000;
        speedLabels[16] = "+100X";
        speedDelays[16] = 1000000;
        // 显示变速
        rateLabels[0] = "-2.5X";
        speedRates[0] = 7500;
        rateLabels[1] = "-2.0X";
        speedRates[1] = 10000;
        rateLabels[2] = "-1.8X";
        speedRates[2] = 11200;
        rateLabels[3] = "-1.5X";
        speedRates[3] = 12500;
        rateLabels[4] = "-1.3X";
        speedRates[4] = 13000;
        rateLabels[5] = "-1.0X";
        speedRates[5] = 15000;
        rateLabels[6] = "-0.8X";
        speedRates[6] = 16000;
        rateLabels[7] = "-0.5X";
        speedRates[7] = 17500;
        rateLabels[8] = "正常";
        speedRates[8] = 20000;
        rateLabels[9] = "+0.5X";
        speedRates[9] = 25000;
        rateLabels[10] = "+0.8X";
        speedRates[10] = 28000;
        rateLabels[11] = "+1.0X";
        speedRates[11] = 30000;
        rateLabels[12] = "+1.3X";
        speedRates[12] = 33000;
        rateLabels[13] = "+1.5X";
        speedRates[13] = 35000;
        rateLabels[14] = "+1.8X";
        speedRates[14] = 38000;
        rateLabels[15] = "+2.0X";
        speedRates[15] = 40000;
        rateLabels[16] = "+2.5X";
        speedRates[16] = 45000;
    }
    
    void changeSpeed(int delta)
    {
    	// Removes the window-mode offset before stepping, so 109 with delta 1 becomes 10.
    	speedIndex %= 100;
    	if (delta == -1) speedIndex --;
    	else if (delta == 0) speedIndex = 8;
    	else if (delta == 1) speedIndex ++;
    	else speedIndex = seekBar.getProgress();
    	// Clamps to the table range: 16 with delta 1 gives 17, which is stored as 16.
    	if (speedIndex < 0) speedIndex = 0;
    	if (speedIndex > 16) speedIndex = 16;
    	
    	int delay;
    	boolean windowMode = checkBox.isChecked();
    	if (windowMode) delay = speedRates[speedIndex];
    	else delay = speedDelays[speedIndex];
    	// The offset is added back after the table lookup so that updateView restores the
    	// checkbox.
    	if (windowMode) speedIndex += 100;
    	
    	// Toggling the mode at position 8 gives 20000 in both tables, so nothing is sent and the
    	// view is not updated.
    	if (delay != speedDelay)
    	{
    		// For pid 0 the speed goes back to normal and nothing is sent.
    		if (pid == 0)
    		{
    			speedIndex = 8;
    			speedDelay = 20000;
    			updateView(speedIndex);
    			AppUtil.showToast("无法修改系统自带应用");
    		}
    		else {
    			speedDelay = delay;
    			updateView(speedIndex);
    			// The channel is looked up by pid and given the new delay, pid and package.
    			ChannelManager.getInstance().getChannel(pid).setSpeed(speedDelay, pid, packageName);
    			AppPushStats.getInstance().record(tag, "speed");
    		}
    	}
    }

	///////////////////////////////////////////////////////////////////////////////////////////
	// 公有方法
	
    public static synchronized SpeedPanel create(int image, String title, ViewGroup parent, Context context)
    {
    	SpeedPanel instance = new SpeedPanel(image, title, parent);
    	instance.initView(context);
    	return instance;
    }

	@Override
	public boolean isPersistent() {
		// The panel is persistent only while a non-normal speed is set.
		return AppConfig.speedEnabled;
	}

	@Override
	public void onEnter(boolean needUI) {
		// Entering the panel always resets to normal speed before showing the view.
		changeSpeed(0);
		setView(rootView);
	}

	@Override
	public void handleMessage(Message message) {
		// Not used
	}

	@Override
	public void onLeave(boolean paused) {
		// Not used
	}

	@Override
	public boolean activate() 
	{
		updateView(speedIndex);
		setView(rootView);
		return true;
	}

}
