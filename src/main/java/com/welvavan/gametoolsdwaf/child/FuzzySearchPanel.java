/*
 * Drives a fuzzy value search as a step machine: 512 prompt, 513 result count, 514 result view,
 * 516 not found, 517/518 change input, 519 range filter and 520 loading. handleMessage dispatches
 * incoming messages to handleAction, handleInput, onResultCount and the show methods. Each show
 * method fills one of the shared dialog singletons, puts its view into the panel and records step,
 * so activate() can rebuild the same screen later. Search and modify requests go out through
 * ChannelManager's client, and their results come back as messages that move the step on.
 */
package com.welvavan.gametoolsdwaf.child;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.daemon.ChannelManager;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.dialog.ChildChooseDialog;
import com.welvavan.gametoolsdwaf.dialog.ChildInputDialog;
import com.welvavan.gametoolsdwaf.dialog.ChildLoadingDialog;
import com.welvavan.gametoolsdwaf.files.FormatUtils;

public class FuzzySearchPanel extends BasePanel {
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// 私有变量
	private View rootView = null;
	private TextView titleText = null;
	
	/**
	 * Drives the result-view buttons: hex results are enabled at 300 or fewer, value change at 100
	 * or fewer.
	 */
	private int resultCount = 0;
	/**
	 * The last min, max, text and sign inputs are kept so the filter and change dialogs reopen
	 * prefilled; onEnter clears them.
	 */
	private String minValue = "";
	private String maxValue = "";
	private String inputText = "";
	private boolean keepSign = false;
	
	/**
	 * Built during field initialisation with this panel; it only acts on clicks, which come after
	 * initView has wired it.
	 */
	private View.OnClickListener clickListener = new FuzzyClickListener(this);
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// 私有方法
	
	void sendCommand(int command)
	{
		// The loading screen (step 520) stays up until a count or done message moves the step on.
		ChannelManager.getInstance().getClient().fuzzyCompare(command, 0, 0);
		showLoading();
	}
	
	/**
	 * The four Bundle values are stored for every type; a type of 0 only stores them and sends
	 * nothing.
	 */
	private void handleInput(Bundle values, int type)
	{
		minValue = values.getString("min");
		maxValue = values.getString("max");
		inputText = values.getString("text");
		keepSign = values.getBoolean("chk");

		if (type != 0)
		{
			// A pid of 0 blocks both modify and filter requests.
			if (pid == 0)
				AppUtil.showToast("无法修改系统自带应用");
			else {
				// 517 and 518 are the two change-value screens, so a new value can be written
				// again right after a success.
				if (step == 517 || step == 518)
				{
					AppPushStats.getInstance().record(tag, "fss");
					ChannelManager.getInstance().getClient().modifyValue(keepSign ? 1 : 0, inputText);
					AppPushStats.getInstance().record("modify", "fuzzy");
					showLoading();
				}
				else if (step == 519)
				{
					// Both bounds must be non-empty and max must be strictly greater, so "10" and
					// "10" falls through to the toast.
					if (minValue.length() != 0 && maxValue.length() != 0)
					{
						int min = FormatUtils.parseInt(minValue, 0);
						int max = FormatUtils.parseInt(maxValue, 0);
						if (max > min)
						{
							// 开始搜索
							ChannelManager.getInstance().getClient().fuzzyCompare(5, min, max);
							showLoading();
							// Returning skips the invalid-range toast below.
							return;
						}
					}
					AppUtil.showToast("输入有效的数值范围");
				}
			}
		}
	}
	
	/**
	 * Zero results leads to the not-found screen (step 516); any other count leads to the count
	 * screen (step 513).
	 */
	private void onResultCount(int count)
	{
		resultCount = count;
		if (resultCount == 0)
		{
			showNotFound();
			AppPushStats.getInstance().record(tag, "fsn");
		}
		else showResultCount();
	}
	
	/**
	 * The action is picked from the current step; key is not read.
	 */
	private void handleAction(int key)
	{
		if (step == 512)
		{
			if (pid == 0)
				AppUtil.showToast("无法修改系统自带应用");
			else {
				AppPushStats.getInstance().record(tag, "fsb");
				// Broadcasts 516 with this panel's name hash; receivers whose name hash differs
				// reset through onEnter(false), while this panel ignores its own message.
				AppUtil.sendMessageWithArgs(516, getName().hashCode(), 0);
				ChannelManager.getInstance().getClient().valueSearch(141557762, "", pid, packageName);
				showLoading();
			}
		}
		else if (step == 513) AppUtil.sendMessageWithArgs(256, 18, 0);
		else if (step == 516) showFuzzyPrompt();
	}
	
	private void showLoading()
	{
		// Must run before getView so the shared loading dialog shows no leftover content.
		ChildLoadingDialog.getInstance().setContent(null, null);
		setView(ChildLoadingDialog.getInstance().getView());
		step = 520;
	}

	private void showFuzzyPrompt()
	{
		ChildChooseDialog.getInstance().setTexts("模糊搜索是针对无法确定游戏数值的修改", null, "提示：模糊搜索可能较慢，但可以搜索到不能确定的数值");
		ChildChooseDialog.getInstance().setButtons(null, null, "开始搜索");
		setView(ChildChooseDialog.getInstance().getView());
		step = 512;
	}
	
	private void showResultCount()
	{
		String desc = String.format("共搜索到%s个结果", FormatUtils.colorText("black", resultCount));
		ChildChooseDialog.getInstance().setTexts(desc, "请返回游戏使数值发生变化，然后再激活修改器进行下一步搜索", null);
		ChildChooseDialog.getInstance().setButtons(null, null, "返回游戏");
		setView(ChildChooseDialog.getInstance().getView());
		step = 513;
	}
	
	private void showResultView()
	{
		String desc = String.format("%s个结果,选择数据变化", FormatUtils.colorText("black", resultCount));
		titleText.setText(Html.fromHtml(desc));
		this.setView(rootView);
		// For example, 250 results enables the hex button and disables value change.
		boolean hex = resultCount <= 300;
		boolean set = resultCount <= 100;
		rootView.findViewById(R.id.ChildFuzzyBtnHexRet).setEnabled(hex);
		rootView.findViewById(R.id.ChildFuzzyBtnSetVal).setEnabled(set);
		step = 514;
	}
	
	final void showFilterInput()
	{
		ChildInputDialog.getInstance().setMessage("输入要搜索的数据范围", "过滤", false, false);
		ChildInputDialog.getInstance().showRangeInput(minValue, maxValue);
		setView(ChildInputDialog.getInstance().getView());
		step = 519;
	}

	final void showChangeInput()
	{
		// activate() can reach this at step 517, so the limit is checked here and not only by the
		// disabled button.
		if (resultCount > 100) AppUtil.showToast("搜索结果太多，请继续搜索数据");
		else {
			ChildInputDialog.getInstance().setMessage("输入新的数值，如9999", "修改", true, keepSign);
			ChildInputDialog.getInstance().showSingleInput("", "", -1, false);
			setView(ChildInputDialog.getInstance().getView());
			step = 517;
		}
	}
	
	private void showChangeDone()
	{
		// The value just written is shown coloured as the new input's content.
		String value = FormatUtils.colorText("#000000", inputText);
		ChildInputDialog.getInstance().setMessage("修改成功.输入新的数值:", "修改", true, keepSign);
		ChildInputDialog.getInstance().showSingleInput(value, "", -1, false);
		setView(ChildInputDialog.getInstance().getView());
		step = 518;
	}
	
	private void showNotFound()
	{
		ChildChooseDialog.getInstance().setTexts("很遗憾，您的搜索没有被找到", null, "提示：在菜单中选择其他修改方式，如常规搜索或联合搜索");
		ChildChooseDialog.getInstance().setButtons(null, null, "重新搜索");
		setView(ChildChooseDialog.getInstance().getView());
		step = 516;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// 公有方法

	FuzzySearchPanel(int image, String title, ViewGroup parent)
	{
		super(image, title, parent);
	}

	/**
	 * Inflation uses AppUtil.getContext(), not the context argument.
	 */
	public static synchronized FuzzySearchPanel create(int image, String title, ViewGroup parent, Context context)
	{
		FuzzySearchPanel instance = new FuzzySearchPanel(image, title, parent);
		instance.initView(AppUtil.getContext());
		return instance;
	}

	public void initView(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated once per panel; all seven buttons share one listener that switches on the view
		// id.
		rootView = inflater.inflate(R.layout.layout_childfuzzy, null);
		
		titleText = (TextView) rootView.findViewById(R.id.ChildFuzzyTextTitle);
		rootView.findViewById(R.id.ChildFuzzyBtnSmall).setOnClickListener(clickListener);
		rootView.findViewById(R.id.ChildFuzzyBtnBigger).setOnClickListener(clickListener);
		rootView.findViewById(R.id.ChildFuzzyBtnChange).setOnClickListener(clickListener);
		rootView.findViewById(R.id.ChildFuzzyBtnEquail).setOnClickListener(clickListener);
		rootView.findViewById(R.id.ChildFuzzyBtnFilter).setOnClickListener(clickListener);
		rootView.findViewById(R.id.ChildFuzzyBtnHexRet).setOnClickListener(clickListener);
		rootView.findViewById(R.id.ChildFuzzyBtnSetVal).setOnClickListener(clickListener);
	}
	
	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	public void onEnter(boolean needUI) {
		// Clears all inputs and the count. The prompt is shown only with needUI; otherwise the
		// next activate() shows it.
		resultCount = 0;
		keepSign = false;
		// Chained assignment empties all three input strings.
		maxValue = minValue = inputText = "";
		step = 512;
		if (needUI) showFuzzyPrompt();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what)
		{
		// 769 is a dialog button press and 770 a submitted input; arg1 carries the key or input
		// type.
		case 769:
			handleAction(message.arg1);
			break;
		case 770:
			handleInput(message.getData(), message.arg1);
			break;
		// The result count arrives in arg2.
		case 24117249:
			onResultCount(message.arg2);
			break;
		case 24117250:
			showChangeDone();
			break;
		case 771:
			showResultView();
			break;
		case 516:
			// Resets this panel when another panel starts a search.
			if (message.arg1 != getName().hashCode()) onEnter(false);
			break;
		}
	}

	@Override
	public void onLeave(boolean paused)
	{
		// On a non-paused leave, not-found returns to the prompt and result count moves to the
		// result view. The next activate() then shows that screen.
		if (!paused)
		{
			// The two checks run in order, so leaving at 516 ends on the prompt (step 512), not
			// the result view.
			if (step == 516) showFuzzyPrompt();
			if (step == 513) showResultView();
		}
	}

	@Override
	public boolean activate() 
	{
		// Rebuilds the screen saved in step; unknown steps fall back to the prompt.
		switch (step)
		{
		case 512: showFuzzyPrompt(); break;
		case 513: showResultCount(); break;
		case 517: showChangeInput(); break;
		case 518: showChangeDone(); break;
		case 519: showFilterInput(); break;
		case 514: showResultView(); break;
		case 516: showNotFound(); break;
		case 520: showLoading(); break;
		default: showFuzzyPrompt(); break;
		}
		return true;
	}

}
