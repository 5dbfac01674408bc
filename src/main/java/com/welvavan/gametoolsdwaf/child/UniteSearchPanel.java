/*
 * Runs a multi-value search as a small state machine of screens. The player types at least two
 * nonzero integers separated by ';', the panel asks the channel client to search with them, and
 * then offers re-entry, modifying the found value, the hex view, or widening a failed search. The
 * step field names the screen on show: each show method draws its screen and sets step, and
 * activate() maps step back to the same method for redraws. handleMessage routes incoming message
 * codes to the input, button, count and modify-done handlers, which move between steps.
 */
package com.welvavan.gametoolsdwaf.child;

import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;

import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.dialog.ChildChooseDialog;
import com.welvavan.gametoolsdwaf.dialog.ChildInputDialog;
import com.welvavan.gametoolsdwaf.dialog.ChildLoadingDialog;
import com.welvavan.gametoolsdwaf.hexpopup.HexResultPopup;
import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.daemon.ChannelManager;
import com.welvavan.gametoolsdwaf.files.FormatUtils;

/**
 * union search word
 * 
 *
 */
public class UniteSearchPanel extends BasePanel {

	/**
	 * Last text typed on either input screen. It holds the search list until a modify value
	 * replaces it, and both widening and the modify-success screen reuse it.
	 */
	private String inputText = "";
	private int count = 0;
	/**
	 * Size passed to uniteSearch. It starts at 512 and each widened search adds 512, capped at
	 * 2048 (512, 1024, 1536, 2048, 2048). onEnter() restores 512.
	 */
	private int batchSize = 512;

	UniteSearchPanel(int image, String title, ViewGroup container) {
		
		super(image, title, container);
	}

	// ----------------------------------------------------
	// MESSAGE HANDLERS

	private void onResultCount(int count) {
		
		// A negative count matches neither branch, so the current screen and step stay as they
		// are.
		this.count = count;
		if (this.count > 0) {
			showCountChoice();
		}
		else if (this.count == 0) {
			showNotFound();
			AppPushStats.getInstance().record(tag, "usn");
		}
	}

	private void onInput(Bundle bundle, int inputType) {
		
		// The text is stored even when inputType is 0, so showInput prefills it next time.
		this.inputText = bundle.getString("text");
		if (inputType == 0) {
			return;
		}
		if (pid == 0) {
			AppUtil.showToast("无法修改系统自带应用");
			return;
		}
		// Zero entries are rejected before the count is checked, so a list such as {100, 0} gets
		// the zero message, not the too-few message.
		if (step == 0x301) {
			int[] increases = FormatUtils.splitToInts(this.inputText, ";");
			for (int expect : increases) {
				if (expect == 0) {
					AppUtil.showToast("不能输入0");
					return;
				}
			}
			if (increases.length < 2) {
				AppUtil.showToast("至少输入2组数据");
				return;
			}
			AppPushStats.getInstance().record(tag, "usb");
			AppUtil.sendMessageWithArgs(0x204, getName().hashCode(), 0);
			ChannelManager.getInstance().getClient().uniteSearch(batchSize, increases, pid, packageName);
			showLoading();
		}
		else if (step == 0x304 || step == 0x305) {
			AppPushStats.getInstance().record(tag, "uss");
			// Accepts 1 to 9 characters. The stats record above is written before this check, so
			// rejected input is counted too.
			int len = this.inputText.length();
			if (len > 9 || len == 0) {
				AppUtil.showToast("请输入合法的数据");
			}
			else {
				ChannelManager.getInstance().getClient().modifyValue(0, this.inputText);
				AppPushStats.getInstance().record("modify", "unite");
				showLoading();
			}
		}
	}

	private void onOption(int opt) {
		
		// Not-found (0x303) maps button 0 to re-entry and 1 to widening. Results (0x302) maps 0 to
		// re-entry, 1 to modify and 2 to the hex view. Other step/button pairs do nothing.
		if (step == 0x303 && opt == 0) {
			inputText = "";
			showInput();
		}
		else if (step == 0x302 && opt == 0) {
			inputText = "";
			showInput();
		}
		else if (step == 0x302 && opt == 1) {
			showModifyInput();
		}
		else if (step == 0x302 && opt == 2) {
			HexResultPopup.getInstance().setSource(pid, packageName);
		}
		else if (step == 0x303 && opt == 1) {
			// Widening re-splits the stored list and, unlike the first search, sends no 0x204
			// message first.
			int[] increases = FormatUtils.splitToInts(inputText, ";");
			batchSize += 512;
			if(batchSize > 2048) {
				batchSize = 2048;
			}
			ChannelManager.getInstance().getClient().uniteSearch(batchSize, increases, pid, packageName);
			showLoading();
		}
	}
	
	// ----------------------------------------------------
	// UI

	private void showLoading() {
		
		ChildLoadingDialog.getInstance().setContent(null, null);
		setView(ChildLoadingDialog.getInstance().getView());
		// 0x306 means waiting for a result, and activate() redraws the loading view for it.
		step = 0x306;
	}
	
	private void showInput() {
		
		ChildInputDialog.getInstance().setMessage("输入一组数据，并用；号隔开", "搜索", false, false);
		ChildInputDialog.getInstance().showSingleInput(inputText, "例如：100;200;300", -1, true);
		setView(ChildInputDialog.getInstance().getView());
		step = 0x301;
	}

	private void showCountChoice() {
		
		String infoText = String.format("搜索到%s个结果,请选择:", FormatUtils.colorText("black", count));
		ChildChooseDialog.getInstance().setTexts(infoText, null, "提示：当结果较多时，建议重新输入更多的数据");
		ChildChooseDialog.getInstance().setButtons("重新输入", "立即修改", "查看内存");
		setView(ChildChooseDialog.getInstance().getView());
		step = 0x302;
	}

	private void showNotFound() {
		
		String infoText = "很遗憾，没有找到数据，是否扩大搜索范围";
		ChildChooseDialog.getInstance().setTexts(infoText, null, "提示：菜单上还有模糊搜索和常规搜索可以选择");
		ChildChooseDialog.getInstance().setButtons("重新输入", "扩大搜索", null);
		setView(ChildChooseDialog.getInstance().getView());
		step = 0x303;
	}
	
	private void showModifyInput() {
		
		ChildInputDialog.getInstance().setMessage("输入新的数值，最好是0或者负数", "修改", false, false);
		ChildInputDialog.getInstance().showSingleInput("", "", -1, false);
		setView(ChildInputDialog.getInstance().getView());
		step = 0x304;
	}
	
	private void showModifySuccess() {
		
		String target = FormatUtils.colorText("#000000", this.inputText);
		ChildInputDialog.getInstance().setMessage("修改成功.输入新的数值:", "修改", false, false);
		ChildInputDialog.getInstance().showSingleInput(target, "", -1, false);
		setView(ChildInputDialog.getInstance().getView());
		step = 0x305;
	}
	
	// ----------------------------------------------------
	// IMPLEMENTS
	
	@Override
	public void handleMessage(Message msg) {
		
		// arg2 carries the result count; arg1 carries the input type, button index or sender name
		// hash, depending on the code.
		switch (msg.what) {
		case 24117249:
			onResultCount(msg.arg2);
			break;
		case 770:
			onInput(msg.getData(), msg.arg1); //inputType, text
			break;
		case 769:
			onOption(msg.arg1);
			break;
		case 24117250:
			showModifySuccess();
			break;
		case 516:
			// A hash from another panel's name resets this panel without drawing, so the next
			// activate() starts at the input screen.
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
		
		// With needUI false only the state is cleared. The next activate() then shows the input
		// screen.
		this.batchSize = 512;
		this.inputText = "";
		this.count = 0;
		this.step = 0x301;
		if (needUI) {
			showInput();
		}
	}

	@Override
	public boolean activate() {
		// An unknown step falls back to input. It always returns true, so this panel always draws
		// its own screen.
		switch (step) {
		case 0x301:
			showInput();
			break;
		case 0x302:
			showCountChoice();
			break;
		case 0x303:
			showNotFound();
			break;
		case 0x304:
			showModifyInput();
			break;
		case 0x305:
			showModifySuccess();
			break;
		case 0x306:
			showLoading();
			break;
		default:
			showInput();
			break;
		}
		return true;
	}

	@Override
	public void onLeave(boolean paused) {
		
	}
	
	@Override
	public boolean isPersistent() {
		
		return false;
	}
}
