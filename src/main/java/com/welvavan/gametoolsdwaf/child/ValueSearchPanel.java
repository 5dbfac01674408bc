/*
 * Runs a single-value search as a state machine of screens in three modes held in option, each
 * with its own search type and stats tags. A count of 300 or more sends the player back to the
 * game to change the value and enter the new one. A smaller nonzero count offers further search,
 * modify or the hex view. Zero offers switching to mode 1 or, in mode 1, a return to the game.
 * step names the screen on show, each show method sets it, activate() redraws from it, and onLeave
 * moves two screens on when the frame closes.
 */
package com.welvavan.gametoolsdwaf.child;

import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;

import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.dialog.ChildChooseDialog;
import com.welvavan.gametoolsdwaf.dialog.ChildInputDialog;
import com.welvavan.gametoolsdwaf.dialog.ChildLoadingDialog;
import com.welvavan.gametoolsdwaf.hexpopup.HexResultPopup;
import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.daemon.ChannelManager;
import com.welvavan.gametoolsdwaf.files.FormatUtils;

/**
 * value search
 * 
 *
 */
public class ValueSearchPanel extends BasePanel {

	/**
	 * Last value typed on any input screen. After a follow-up search it holds the changed value,
	 * so later screens show that one.
	 */
	private String text = "";
	private int count = 0;
	private boolean locked = false;
	private int option = 0;

	ValueSearchPanel(int image, String title, ViewGroup container) {
		
		super(image, title, container);
	}

	// ----------------------------------------------------
	// MESSAGE HANDLERS

	private void onCount(int count) {
		
		this.count = count;
		// A count of exactly 300 is caught by this first branch, so the results screen covers 1 to
		// 299. A negative count changes nothing.
		if (this.count >= 300) {
			showMultiResults();
		}
		else if (this.count > 0 && this.count <= 300) {
			showSearchResults();
		}
		else if (this.count == 0) {
			String logTag = "";
			// A mode outside 0 to 2 records an empty tag.
			switch (option) {
			case 0:
				logTag = "vsn";
				break;
			case 1:
				logTag = "esn";
				break;
			case 2:
				logTag = "msn";
				break;
			}
			AppPushStats.getInstance().record(tag, logTag);
			showNotFound();
		}
	}

	private void onInput(Bundle bundle, int inputType) {
		
		// All three fields are stored before inputType is checked, so a cancelled dialog keeps its text,
		// mode and lock state.
		this.option = bundle.getInt("opt");
		this.text = bundle.getString("text");
		this.locked = bundle.getBoolean("chk");
		if (inputType == 0) {
			return;
		}
		// The special code is checked before the pid and length checks, so it works even when pid
		// is 0. It searches nothing.
		if (handleSpecialCode()) {
			return;
		}
		if (pid == 0) {
			AppUtil.showToast("无法修改系统自带应用");
			return;
		}
		// More than 10 characters is rejected with the too-large message.
		if (text.length() > 10) {
			AppUtil.showToast("输入的数值过大");
			return;
		}
		if (step == 0x100) {//0x100 value search
			String logTag = "";
			int searchType;
			// Example: option 1 searches with type 141557764 and records "esb". An unknown option
			// searches with type 0 and an empty tag.
			switch (option) {
			case 0:
				searchType = 141557761;
				logTag = "vsb";
				break;
			case 1:
				searchType = 141557764;
				logTag = "esb";
				break;
			case 2:
				searchType = 141557765;
				logTag = "msb";
				break;
			default:
				searchType = 0;
				break;
			}
			AppPushStats.getInstance().record(tag, logTag);
			//发送任务，进入waitting
			AppUtil.sendMessageWithArgs(0x204, getName().hashCode(), 0);
			ChannelManager.getInstance().getClient().valueSearch(searchType, text, pid, packageName);
			showLoading();
		}
		else if (step == 0x102) {
			// Follow-up search with the value seen after the change in the game.
			ChannelManager.getInstance().getClient().searchChanged(text);
			showLoading();
		}
		else if (step == 0x105 || step == 0x106) {
			String logTag = "";
			switch (option) {
			case 0:
				logTag = "vss";
				break;
			case 1:
				logTag = "ess";
				break;
			case 2:
				logTag = "mss";
				break;
			}
			AppPushStats.getInstance().record(tag, logTag);
			// The lock state comes from the bundle's "chk" flag and is sent as 1 or 0.
			int op = locked ? 1 : 0;
			ChannelManager.getInstance().getClient().modifyValue(op, text);
			AppPushStats.getInstance().record("modify", "value");
			showLoading();
		}
	}

	private void onOption(int opt) {
		// Only the third button is shown on the many-results screen. It sends message 0x100 with
		// arg1 18 and moves straight to the changed-value input, so that screen is already up when
		// the panel is shown again.
		if (step == 0x101 && opt == 2) {
			AppUtil.sendMessageWithArgs(0x100, 18, 0);
			showChanged();//step = 0x102
		}
		else if (step == 0x103 && opt == 2) {
			HexResultPopup.getInstance().setSource(pid, packageName);
		}
		else if (step == 0x103 && opt == 0) {
			showChanged();
		}
		else if (step == 0x103 && opt == 1) {
			showModifyInput();
		}
		else if (step == 0x104) {
			// Button 1 on not-found switches to mode 1 before the input redraws. Any other button
			// keeps the current mode.
			if (opt == 1) {
				this.option = 1;
			}
			showValueInput();
		}
	}

	private boolean handleSpecialCode() {
		
		boolean handled = false;
		// Only this exact text matches. It flips the shared AppConfig.cocAutoPlay flag and changes
		// the input message. onInput then stops because this returns true.
		if (text.equals("-20130102")) {
			handled = true;
			AppConfig.cocAutoPlay = !AppConfig.cocAutoPlay;
			if (AppConfig.cocAutoPlay) {
				ChildInputDialog.getInstance().setMessage("已启动 coc挂机", "搜索", false, false);
			}
			else {
				ChildInputDialog.getInstance().setMessage("已关闭coc 挂机", "搜索", false, false);
			}
		}
		return handled;
	}

	// ----------------------------------------------------
	// UI
	
	private void showLoading() {
		
		ChildLoadingDialog.getInstance().setContent(null, null);
		setView(ChildLoadingDialog.getInstance().getView());
		step = 0x107;
	}

	private void showValueInput() {
		
		// For three fixed package names the mode is forced to 1 on every draw, overriding the mode
		// the player chose. The mode is passed as the third argument, where the other input
		// screens pass -1.
		if (packageName != null) {
			if (packageName.equals("com.imangi.templerun2")) {
				this.option = 1;
			}
			if (packageName.equals("com.carrot.iceworld")) {
				this.option = 1;
			}
			if (packageName.equals("com.carrot.carrotfantasy")) {
				this.option = 1;
			}
		}
		ChildInputDialog.getInstance().setMessage("输入要搜索的数值：", "搜索", false, false);
		ChildInputDialog.getInstance().showSingleInput(text, "", option, false);
		setView(ChildInputDialog.getInstance().getView());
		step = 0x100;
	}

	private void showChanged() {
		
		String tt = String.format("游戏中%s变成了：", FormatUtils.colorText("blue", this.text));
		ChildInputDialog.getInstance().setMessage(tt, "搜索", false, false);
		ChildInputDialog.getInstance().showSingleInput("", "", -1, false);
		setView(ChildInputDialog.getInstance().getView());
		step = 0x102;
	}

	private void showSearchResults() {
		
		String resultText = FormatUtils.colorText("blue", this.text);
		String countText = FormatUtils.colorText("black", this.count);
		String infoText = String.format("%s搜索到%s个结果,请选择:", resultText, countText);
		String commentText = "提示：当结果较多时，建议返回游戏继续搜索";
		ChildChooseDialog.getInstance().setTexts(infoText, null, commentText);
		ChildChooseDialog.getInstance().setButtons("继续搜索", "立即修改", "查看内存");
		setView(ChildChooseDialog.getInstance().getView());
		step = 0x103;
	}
	
	private void showModifyInput() {
		
		ChildInputDialog.getInstance().setMessage("输入新的数值，如9999", "修改", true, locked);
		ChildInputDialog.getInstance().showSingleInput("", "", -1, false);
		setView(ChildInputDialog.getInstance().getView());
		step = 0x105;
	}
	
	private void showModifySuccess() {
		
		String target = FormatUtils.colorText("#000000", this.text);
		ChildInputDialog.getInstance().setMessage("修改成功.输入新的数值:", "修改", true, locked);
		ChildInputDialog.getInstance().showSingleInput(target, "", -1, false);
		setView(ChildInputDialog.getInstance().getView());
		step = 0x106;
	}

	private void showMultiResults() {
		
		String countText = FormatUtils.colorText("black", this.count);
		String resultText = FormatUtils.colorText("blue", this.text);
		String infoText = String.format("共搜索到%s个结果", countText);
		String commentText = String.format("请返回游戏使数值%s发生变化，然后再进行下一步搜索", resultText);
		ChildChooseDialog.getInstance().setTexts(infoText, commentText, null);
		ChildChooseDialog.getInstance().setButtons(null, null, "返回游戏");
		setView(ChildChooseDialog.getInstance().getView());
		step = 0x101;//表示返回游戏
	}

	private void showNotFound() {
		
		// Mode 1 with no results is the last fallback. option goes back to 0 and only a return
		// button is offered, so pressing it at 0x104 redraws the input in mode 0.
		if (this.option != 1) {
			String text = FormatUtils.colorText("blue", this.text);
			String infoText = String.format("%s无法找到，可能您需要开启反加密", text);
			String commentText = "提示：部分游戏启用了数值加密手段，需要开启反加密选项才能搜索到";
			ChildChooseDialog.getInstance().setTexts(infoText, null, commentText);
			ChildChooseDialog.getInstance().setButtons("暂不开启", "立即启用", null);
		}
		else {
			this.option = 0;
			String infoText = "很遗憾，您的搜索没有被找到。";
			String commentText = "提示：在菜单中选择其他修改方式，如模糊搜索或联合搜索";
			ChildChooseDialog.getInstance().setTexts(infoText, null, commentText);
			ChildChooseDialog.getInstance().setButtons(null, null, "返回游戏");
		}
		setView(ChildChooseDialog.getInstance().getView());
		step = 0x104;
	}

	// ----------------------------------------------------
	// IMPLEMENTS

	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 24117249:
			onCount(msg.arg2);
			break;
		case 770:
			onInput(msg.getData(), msg.arg1); //inputType, text
			break;
		case 769:
			onOption(msg.arg1);//搜索后点击的按钮编号
			break;
		case 24117250:
			//修改完成后，提示输入框
			showModifySuccess();
			break;
		case 516:
			// A hash from another panel's name clears this panel's state without drawing.
			int senderNameHash = msg.arg1;
			if(senderNameHash != getName().hashCode()) {
				//现在的panel不是显示的panel
				onEnter(false);
			}
			break;
		}
	}

	@Override
	public void onEnter(boolean needUI) {
		
		// option is not reset here, so the search mode carries over between visits.
		this.locked = false;
		this.text = "";
		this.count = 0;
		this.step = 0x100;
		if (needUI) {
			showValueInput();
		}
	}

	@Override
	public boolean activate() {
		
		// Always returns true. An unknown step falls back to the value input.
		switch (step) {
		case 0x100:
			showValueInput();
			break;
		case 0x101:
			showMultiResults();
			break;
		case 0x102:
			showChanged();
			break;
		case 0x103:
			showSearchResults();
			break;
		case 0x104:
			showNotFound();
			break;
		case 0x105:
			showModifyInput();
			break;
		case 0x106:
			showModifySuccess();
			break;
		case 0x107:
			showLoading();
			break;
		default:
			showValueInput();
			break;
		}
		return true;
	}

	@Override
	public void onLeave(boolean paused) {
		
		// An unpaused close on not-found returns to input. On the many-results screen it moves to
		// the "changed to" input.
		if (paused == false) {
			if (step == 0x104) {
				showValueInput();
			}
			// The first branch moves step to 0x100, so at most one of the two redraws runs per
			// call.
			if (step == 0x101 && count >= 300) {
				showChanged();
			}
		}
	}
	
	@Override
	public boolean isPersistent() {
		
		return false;
	}
}
