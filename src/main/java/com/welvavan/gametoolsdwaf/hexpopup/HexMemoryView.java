/*
 * Singleton full-screen overlay that lists memory around a base address of the process given by
 * pid. From it the user can add addresses to HexResultPopup or edit values. show() stores the
 * target and asks the ChannelManager client for the memory. setMemoryData later parses the reply
 * and posts a message so HexMemoryHandler attaches the window and refreshes the list. Edits go
 * through ChildInputDialog, whose confirmation reaches applyEdit through the same handler; dismiss
 * clears the items and removes the window.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.daemon.ChannelManager;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.dialog.ChildInputDialog;
import com.welvavan.gametoolsdwaf.files.FormatUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HexMemoryView {

	private static HexMemoryView instance = null;
	
	public static synchronized HexMemoryView getInstance() {
		if (instance == null) {
			instance = new HexMemoryView();
		}
		return instance;
	}

    /**
     * Shared with HexMemoryHandler, which attaches rootView with these params.
     */
    LayoutParams layoutParams;
	private int pid;
	private String packageName;
	int baseAddress = 0;
    WindowManager windowManager = null;
    
    View rootView = null;
    ListView listView = null;
    private TextView titleView = null;
    private Handler handler = new HexMemoryHandler(this);
    View.OnClickListener clickListener = new HexMemoryClickListener(this);
    private View.OnKeyListener keyListener = new HexMemoryKeyListener(this);
    
    /**
     * Position of the item being edited; editItem sets it and applyEdit reads it when the dialog
     * confirms.
     */
    private int selectedIndex = 0;
    /**
     * Parsed MemoryItem list read by the adapter; setMemoryData replaces it wholesale.
     */
    List items = null;
    BaseAdapter adapter = new HexMemoryAdapter(this);
    
    void addToResults(int index) {
    	MemoryItem item = (MemoryItem)items.get(index);
    	if (item != null) {
    		item.added = true;
    		
    		HexResultPopup.getInstance().addAddress(item.address);
    		
    		adapter.notifyDataSetChanged();
    	}
    }
    
    void applyEdit(Bundle data) {
    	MemoryItem item = (MemoryItem)items.get(selectedIndex);
    	if (item != null) {
    		List addresses = new ArrayList();
    		addresses.add(item.address);
    		
    		String value = data.getString("text");
    		// The "chk" checkbox becomes the 1/0 hex flag passed to setValues. The row shows the
    		// typed text at once, without reading memory back.
    		int hex = (data.getBoolean("chk") ? 1 : 0);

    		item.value = value;
    		adapter.notifyDataSetChanged();
    		
    		ChannelManager.getInstance().getClient().setValues(hex, value, addresses);
    	}
    }
    
    final void editItem(int index) {
    	MemoryItem item = (MemoryItem)items.get(index);
    	if (item != null) {
    		selectedIndex = index;
    		String message = "修改地址" + FormatUtils.colorText("black", String.format("%08X", item.address)) + "的值:";
    		ChildInputDialog.getInstance().showSingleInput("", "", -1, false);
    		ChildInputDialog.getInstance().setMessage(message, "修改", true, false);
    		// Passing handler lets the dialog deliver its confirmation as message 770.
    		ChildInputDialog.getInstance().setShown(true, handler);
    	}
    }
    
	void dismiss(boolean backToResults) {
		items.clear();
		
	    windowManager.removeView(rootView);

	    // backToResults is true only from the close button; the back key passes false.
	    if (backToResults) {
	    	HexResultPopup.getInstance().setSource(pid, packageName);
	    }
	}
    
	private void createView() {
		Context context = AppUtil.getContext();
		
        windowManager = (WindowManager)context.getSystemService(
                Context.WINDOW_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.topview_hexmemory, null);

		layoutParams = new LayoutParams();
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = windowManager.getDefaultDisplay().getWidth();
		layoutParams.height = windowManager.getDefaultDisplay().getHeight();
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.flags = LayoutParams.FLAG_DISMISS_KEYGUARD;
		
		rootView.setFocusableInTouchMode(true);
		rootView.setOnKeyListener(keyListener);
		
        titleView = (TextView)rootView.findViewById(R.id.ChildMemListTitleText);
		rootView.findViewById(R.id.ChildMemListCloseBtn).setOnClickListener(clickListener);
		

		listView = (ListView)rootView.findViewById(R.id.ChildMemListView);
		listView.setAdapter(adapter);
	}
	
	public void show(int pid, String packageName, int baseAddress) {
		if (windowManager == null) {
    		createView();
		}
		
		this.pid = pid;
		this.packageName = packageName;
		this.baseAddress = baseAddress;
		
		String title = String.format("查看地址  %s 附近的内存", FormatUtils.colorText("black", String.format("%08X", baseAddress)));
		titleView.setText(Html.fromHtml(title));
		
		// Nulling items empties the list until setMemoryData supplies new data, and the window is
		// attached only when that data arrives.
		items = null;
		ChannelManager.getInstance().getClient().requestMemory(baseAddress);
	}

	/**
	 * 解析内存数据并交给主线程显示
	 */
	public void setMemoryData(ByteBuffer data) {
		// Message 1 tells HexMemoryHandler to show the window, and arg1 holds the row to scroll
		// to.
		Message msg = new Message();
		msg.what = 1;
		
		List items = new ArrayList();
    	// The data is read in order: an int count, then for each entry an int address and an int
    	// kind, then an int value when kind is 0 or a float otherwise.
    	int count = data.getInt();
    	for (int i = 0; i < count; ++i) {
    		int address = data.getInt();
    		String value = "";
    		int kind = data.getInt();
    		if (kind == 0) {
    			value += data.getInt();
    		} else {
    			value += data.getFloat();
    		}
    		items.add(new MemoryItem(this, address, value));
    		if (address == baseAddress) {
    			// The selection lands nine rows above the base entry so the rows before it stay
    			// visible; index 15 gives 6, and indexes up to 9 select themselves. If the base
    			// address is absent, arg1 stays 0.
    			msg.arg1 = (i > 9 ? i - 9 : i);
    		}
    	}
    	
    	// The list is assigned before posting, and the handler refreshes the adapter only after
    	// attaching the window.
    	this.items = items;
    	
    	handler.sendMessage(msg);
	}

}
