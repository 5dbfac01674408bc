/*
 * Drives a keypad-driven numeric entry panel that edits either one value or a min/max pair, and
 * reports the input after every key press and again on enter. Keys change whichever EditText
 * inputField points at, and InputRangeTouchListener moves that pointer between the two range
 * boxes. Each edit ends in confirm, which packs all fields into a Bundle sent as message 770. The
 * panel is either shown as its own overlay window through setShown, which also chooses the Handler
 * that receives these messages, or embedded by a caller through getView; createView must run
 * before anything else.
 */
package com.welvavan.gametoolsdwaf.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.MyView.wheel.WheelView;
import com.welvavan.gametoolsdwaf.MyView.wheel.adapter.TextWheelAdapter;
import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;

public class ChildInputDialog implements View.OnClickListener
{
	private static ChildInputDialog instance = null;
	
	private EditText singleInput;
	EditText rangeMinEdit;
	EditText rangeMaxEdit;
	/**
	 * The box that key presses edit, set by showRangeInput, showSingleInput and the touch
	 * listener; one of them must run before any key is pressed.
	 */
	EditText inputField;
	private TextView messageText;
	private Button enterButton;
	private CheckBox lockCheckBox;
	private WheelView optionWheel;
	private View rootView;
	
	/**
	 * Receives confirm's messages while the panel is shown as a window; it is null otherwise, and
	 * then AppUtil.sendMessage is used.
	 */
	private Handler handler = null;
	/**
	 * Guards addView and removeView so each runs once per change of visibility.
	 */
	private boolean shown = false;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	
	
	public static synchronized ChildInputDialog getInstance()
	{
        if (instance == null)
        {
            instance = new ChildInputDialog();
        }
        return instance;
    }
	
	
	private View.OnTouchListener touchListener = new InputRangeTouchListener(this);
	
	
	// type is 1 when sent by the enter key, 0 after each edit
	private void confirm(int type) 
	{
		// The emptiness check strips one trailing point and every separator, point and minus sign:
		// "-12.5;3." becomes "1253" and counts as filled, while "-" becomes empty. Only this check
		// uses the stripped text; the Bundle gets the raw field contents.
		String text = this.inputField.getText().toString();
		if(text.endsWith(".") == true)
		{
			text = text.substring(0, text.length() - 1);
		}
		text = text.replace(";", "").replace(".", "").replace("-", "");
	    boolean empty = text.length() == 0;
		
	    // Empty input is rejected with a toast only on enter, so live updates of type 0 still send
	    // blank or partial text.
	    if(empty && type == 1)
		{
	    	AppUtil.showToast("输入不能为空");
			return;		
		}else
		{
			// All five values are sent on every call whichever field is active, so the receiver
			// reads min and max or text according to the mode.
			Bundle bundle = new Bundle();
			bundle.putInt("opt", this.optionWheel.getCurrentItem());
			bundle.putBoolean ("chk", this.lockCheckBox.isChecked());
			bundle.putString("min", this.rangeMinEdit.getText().toString());
			bundle.putString("max", this.rangeMaxEdit.getText().toString());
			bundle.putString("text", this.singleInput.getText().toString());
			
			Message message = new Message();
			message.what = 770;
			message.setData(bundle);
			message.arg2 = type;
			message.arg1 = type;
			if(this.handler != null)
			{
				this.handler.sendMessage(message);
			}else
			{
				AppUtil.sendMessage(message);
			}
		}		
	}
	
	private void appendKey(String key)
	{
		String text = this.inputField.getText().toString();	
		// Delete removes one character and clears a remainder of "-", "0" or "-0", so "-05"
		// becomes "-0" and then "". Digits are appended with no leading-zero check, so "0" then
		// "7" gives "07".
		if(key.equals("del") == true)
		{
			if(text.length() == 0)
			{
				return;
			}
			text = text.substring(0, text.length() - 1);
			if(text.equals("-"))
			{
				text = "";
			}
			if(text.equals("0"))
			{
				text = "";
			}
			if(text.equals("-0"))
			{
				text = "";
			}
		}else
		{
			text += key;
		}
		this.inputField.setText(text);
		this.confirm(0);		
	}
	
	
	/**
	 * True disables the point key, shows the separator key and hides the minus key, and false does
	 * the reverse. INVISIBLE keeps each hidden key's space in the layout.
	 */
	private void setMinusVisibility(boolean value)
	{
		if(value == true)
		{
			rootView.findViewById(R.id.KeyboardPoint).setEnabled(false);
			rootView.findViewById(R.id.KeyboardOptSepr).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.KeyboardOptMinus).setVisibility(View.INVISIBLE);
		}else
		{
			rootView.findViewById(R.id.KeyboardPoint).setEnabled(true);
			rootView.findViewById(R.id.KeyboardOptSepr).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.KeyboardOptMinus).setVisibility(View.VISIBLE);
		}
	}
	
	private void appendSeparator()
	{
		String text = this.inputField.getText().toString();	
		// A separator is never added to empty text or directly after another one: "5" becomes "5;"
		// and a second press leaves it unchanged.
		if(text.length() == 0 || text.substring(text.length() - 1, text.length()).equals(";") == true)
		{
			return;
		}
		text += ";";
		this.inputField.setText(text);	
		this.confirm(0);	
	}
	
	/**
	 * Only the start of the text is checked, so "12;3" becomes "-12;3" and values after a
	 * separator keep their sign.
	 */
	private void toggleMinus()
	{
		String text = this.inputField.getText().toString();
		if(text.length() == 0)
		{
			text = "-";
		}else if(text.startsWith("-") == false)
		{
			text = "-" + text;
		}else
		{
			text = text.substring(1, text.length());
		}
		this.inputField.setText(text);	
		this.confirm(0);	
	}
	
	private void appendPoint()
	{
		String text = this.inputField.getText().toString();	
		// Only one point is allowed in the whole text, even across separators, and an empty or
		// bare-minus start gets a zero: "" becomes "0." and "-" becomes "-0.".
		if(text.indexOf(".") >= 0)
		{
			return;
		}
		if(text.length() == 0 || text.equals("-"))
		{
			text += "0";
		}
		text += ".";
		this.inputField.setText(text);	
		this.confirm(0);	
	}
	
	public void createView(Context context) 
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		this.rootView =  inflater.inflate(R.layout.layout_childinput, null);	
		
		this.messageText = (TextView)rootView.findViewById(R.id.ChildInputMessageText);
		this.singleInput = (EditText)rootView.findViewById(R.id.ChildSingleInputEditWnd);
		this.lockCheckBox = (CheckBox)rootView.findViewById(R.id.ChildInputLockCheckbox);
		this.rangeMinEdit = (EditText)rootView.findViewById(R.id.ChildInputRangeMinEdit);
		this.rangeMaxEdit = (EditText)rootView.findViewById(R.id.ChildInputRangeMaxEdit);
		
		rootView.findViewById(R.id.ChildInputRangeBackBtn).setOnClickListener(this);
		
		enterButton = (Button)rootView.findViewById(R.id.KeyboardOptEnter);
		enterButton.setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardPoint).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardOptSepr).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardOptMinus).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardOptDelete).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardNumber1Btn).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardNumber2Btn).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardNumber3Btn).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardNumber4Btn).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardNumber5Btn).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardNumber6Btn).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardNumber7Btn).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardNumber8Btn).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardNumber9Btn).setOnClickListener(this);
		rootView.findViewById(R.id.KeyboardNumber0Btn).setOnClickListener(this);
		
		// Every box gets the shared touch listener, which consumes touches so that input comes
		// only from the keypad.
		this.rangeMinEdit.setCursorVisible(false);
		this.rangeMinEdit.setOnTouchListener(this.touchListener);
		this.rangeMaxEdit.setCursorVisible(false);
		this.rangeMaxEdit.setOnTouchListener(this.touchListener);
		this.singleInput.setCursorVisible(false);
		this.singleInput.setOnTouchListener(this.touchListener);
		
		String[] strs = new String[]{"普通搜索", "加密搜索", "模拟器搜索"};
		TextWheelAdapter adapter = new TextWheelAdapter(context, strs);
	    
		adapter.setTextSize(13);
		this.optionWheel = (WheelView)this.rootView.findViewById(R.id.ChildInputWheelOption);
		this.optionWheel.setVisibleItems(1);
		this.optionWheel.setViewAdapter(adapter);
		this.optionWheel.setCurrentItem(0);
		
		this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		this.layoutParams = new WindowManager.LayoutParams();
		this.layoutParams.format = PixelFormat.RGBA_8888;
		this.layoutParams.gravity = Gravity.CENTER;
		// The size is in density-independent units scaled to pixels, so at density 2.0 the window
		// is 496 by 416 pixels.
		this.layoutParams.width = (int)(248 * AppUtil.getDensity());
		this.layoutParams.height = (int)(208 * AppUtil.getDensity());
		this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	}

	/**
	 * Starts with the min box active. The active box is the disabled one and the other stays
	 * enabled, the same rule the touch listener follows. The minus key is shown and the point key
	 * is enabled.
	 */
	public void showRangeInput(String min, String max) 
	{
		rootView.findViewById(R.id.ChildInputRangeLayout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.ChildInputRangeBackBtn).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.ChildInputSignleLayout).setVisibility(View.GONE);
		this.optionWheel.setVisibility(View.GONE);
		this.singleInput.setVisibility(View.GONE);
		this.rangeMinEdit.setText(min);
		this.rangeMaxEdit.setText(max);
		
		this.inputField = this.rangeMinEdit;
		this.rangeMinEdit.setEnabled(false);
		this.rangeMaxEdit.setEnabled(true);
		
		this.setMinusVisibility(false);	
	}

	/**
	 * A negative opt hides the option wheel and keeps its previous index. Text is parsed as HTML,
	 * and minus goes straight to setMinusVisibility, so true hides the minus key and shows the
	 * separator.
	 */
	public void showSingleInput(String text, String hint, int opt, boolean minus) 
	{
		rootView.findViewById(R.id.ChildInputRangeLayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.ChildInputRangeBackBtn).setVisibility(View.GONE);
		rootView.findViewById(R.id.ChildInputSignleLayout).setVisibility(View.VISIBLE);
		
		if(opt >= 0)
		{
			this.optionWheel.setCurrentItem(opt);		
		}
		this.optionWheel.setVisibility(opt >= 0? View.VISIBLE : View.GONE);
		
		this.singleInput.setHint(hint);
		this.singleInput.setText(Html.fromHtml(text));
		this.singleInput.setVisibility(View.VISIBLE);
		this.inputField = this.singleInput;
		this.setMinusVisibility(minus);	
	}

	
	/**
	 * The checkbox state is set even while it is hidden, and it still reaches confirm's Bundle as
	 * "chk".
	 */
	public void setMessage(String message, String buttonText, boolean showLock, boolean lockChecked)
	{
		this.messageText.setText(Html.fromHtml(message));
		this.enterButton.setText(buttonText);
		
		int visibility = showLock? View.VISIBLE : View.GONE;
		this.lockCheckBox.setVisibility(visibility);
		this.lockCheckBox.setChecked(lockChecked);
	}

	
	/**
	 * Acts only when visibility changes. Showing resets the keypad with setMinusVisibility(false),
	 * so showSingleInput with minus true must come after this call. Hiding drops the handler, so
	 * later messages go through AppUtil.sendMessage.
	 */
	public void setShown(boolean visible, Handler handler)
	{
		if(this.shown != visible)
		{
			this.shown = visible;
			if(this.shown == false)
			{
				this.handler = null;
				rootView.setBackgroundDrawable(null);
				this.windowManager.removeView(rootView);
			}else
			{
				this.handler = handler;
				this.setMinusVisibility(false);
				Drawable drawable = AppUtil.getContext().getResources().getDrawable(R.drawable.style_bg_black_1p);
				rootView.setBackgroundDrawable(drawable);
				rootView.findViewById(R.id.ChildInputRangeBackBtn).setVisibility(View.VISIBLE);
				
				this.windowManager.addView(rootView, this.layoutParams);
			}
		}
	}


	public View getView() {
		return rootView;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.KeyboardOptEnter:
				this.confirm(1);
				break;
			case R.id.KeyboardOptDelete:
				this.appendKey("del");
				break;
			case R.id.KeyboardPoint:
				this.appendPoint();
				break;
			case R.id.KeyboardOptMinus:
				this.toggleMinus();
				break;
			case R.id.KeyboardOptSepr:
				this.appendSeparator();
				break;
			case R.id.KeyboardNumber1Btn:
				this.appendKey("1");
				break;
			case R.id.KeyboardNumber2Btn:
				this.appendKey("2");
				break;
			case R.id.KeyboardNumber3Btn:
				this.appendKey("3");
				break;
			case R.id.KeyboardNumber4Btn:
				this.appendKey("4");
				break;
			case R.id.KeyboardNumber5Btn:
				this.appendKey("5");
				break;
			case R.id.KeyboardNumber6Btn:
				this.appendKey("6");
				break;
			case R.id.KeyboardNumber7Btn:
				this.appendKey("7");
				break;
			case R.id.KeyboardNumber8Btn:
				this.appendKey("8");
				break;
			case R.id.KeyboardNumber9Btn:
				this.appendKey("9");
				break;
			case R.id.KeyboardNumber0Btn:
				this.appendKey("0");
				break;
			// When the panel is its own window the back button closes it; when it is not shown
			// that way, the button sends message 771 instead.
			case R.id.ChildInputRangeBackBtn:
				if(this.shown == true)
				{
					this.setShown(false, null);
				}else
				{
					AppUtil.sendMessageWithArgs(771, 0, 0);
				}
				break;
		}
	}
}
