/*
 * Shows memory-search results as a full-screen overlay list of module headers and address/value
 * rows. From this list the user can check rows, write a new value to them, delete them, add an
 * address at an offset from one row, or open a memory view around it. setSource builds the window
 * on first use and sends the tracked address list to the ChannelManager client. setResults parses
 * a reply buffer into flat rows and hands them to the handler, whose what-1 message stores them
 * and shows the window. Selection state (checked flags, selectedCount, expandedGroup) is reset on
 * each show, and input dialog replies return as what-770 messages routed by the adding flag.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.daemon.ChannelManager;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.dialog.ChildInputDialog;
import com.welvavan.gametoolsdwaf.files.FormatUtils;
import com.welvavan.gametoolsdwaf.util.BufferReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HexResultPopup {

	// Singleton
	//
	private static HexResultPopup instance = null;
	/**
	 * Lazily creates the single shared popup; synchronized so concurrent first calls build only
	 * one instance.
	 */
	public static synchronized HexResultPopup getInstance() {
		if (instance == null) {
			instance = new HexResultPopup();
		}
		return instance;
	}

	// View and UI
	//
	private WindowManager windowManager = null;
	/**
	 * Full-screen system-alert window parameters; width and height are refreshed from the display
	 * on every show, so a display size change since initView is picked up.
	 */
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Addresses tracked for the current pid. Duplicates are allowed, entries survive across result
	 * sets and are cleared only when setSource sees a new pid, and the whole list is resent by
	 * setSource and applyOffset.
	 */
	private List<Integer> addresses = new ArrayList<Integer>();

	private View rootView = null;
	private ExpandableListView listView = null;
	private TextView selectCountView;
	private TextView selectOptButton;
	private TextView selectDelButton;
	/**
	 * Flat row list where each module header (address 0, childIndex 0) is followed by its value
	 * rows, so a list index is also the ExpandableListView group position; null until results
	 * arrive.
	 */
	List<ResultItem> resultItems = null;

	private boolean allSelected = false;
	private boolean showing = false;
	private int selectedCount = 0;
	/**
	 * Group position of the one expanded row, with 0 meaning none; row 0 is always a header when
	 * the list is non-empty and headers have no child, so 0 is never a real expanded group.
	 */
	int expandedGroup = 0;

	private int pid;
	private String packageName;
	/**
	 * Picks the path for a confirmed input dialog reply: true goes to applyOffset, false to
	 * applyValue.
	 */
	boolean adding = false;
	
	// Initialize Views (Only called once)
	//
	private void initView() {
		// Called only from setSource, which uses windowManager being null as the not-yet-built
		// test; the listener and adapter fields wired in below are already set by field
		// initialisers.
		Context context = AppUtil.getContext();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Prepare layout parameters for window manager
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = windowManager.getDefaultDisplay().getWidth();
		layoutParams.height = windowManager.getDefaultDisplay().getHeight();
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		
		rootView = LayoutInflater.from(context).inflate(R.layout.topview_hexresult, null);
		rootView.setFocusableInTouchMode(true);
		rootView.setOnKeyListener(keyListener);
		rootView.findViewById(R.id.ChildRetListCloseBtn).setOnClickListener(clickListener);
		rootView.findViewById(R.id.ChildRetListSelectAllBtn).setOnClickListener(clickListener);
		selectCountView = (TextView)rootView.findViewById(R.id.ChildRetListSelectCount);
		selectOptButton = (TextView)rootView.findViewById(R.id.ChildRetListSelectOptBtn);
		selectDelButton = (TextView)rootView.findViewById(R.id.ChildRetListSelectDelBtn);
		selectOptButton.setOnClickListener(clickListener);
		selectDelButton.setOnClickListener(clickListener);
		selectCountView.setVisibility(View.INVISIBLE);
		
		listView = (ExpandableListView)rootView.findViewById(R.id.ChildRetListView);
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(groupClickListener);
	}
	
	void setShowing(boolean shown) {
		// A show request always refreshes: when already showing only the adapter is invalidated,
		// otherwise the flag flips, and hiding clears the rows and detaches the window while
		// showing resets selection and expansion state before attaching at the current display
		// size.
		if (showing != shown || shown) { // Always do refresh whenever show is true
			if (showing == shown && shown) {
				adapter.notifyDataSetInvalidated(); // Just update list view on refresh
			} else {
				showing = shown;
				if (!showing) {
					resultItems.clear();
					windowManager.removeView(rootView);
				} else {
					allSelected = false;
					selectedCount = 0;
					expandedGroup = 0;
					layoutParams.width = windowManager.getDefaultDisplay().getWidth();
					layoutParams.height = windowManager.getDefaultDisplay().getHeight();
					windowManager.addView(rootView, layoutParams);
					adapter.notifyDataSetInvalidated();
				}
			}
		}
	}
	
	/**
	 * Keeps at most one group open. Expanding a new group recursively toggles the previous
	 * expandedGroup, which takes the collapse branch and zeroes it before it is set to at; e.g.
	 * with 3 open, toggleGroup(5) expands 5, collapses 3 and leaves expandedGroup at 5. Callers
	 * pass expandedGroup to collapse whatever is open, and 0 is ignored.
	 */
	void toggleGroup(int at) {
		if (at != 0) {
			if (listView.isGroupExpanded(at)) {
				listView.collapseGroup(at);
				expandedGroup = 0;
			} else {
				listView.expandGroup(at);
				if (expandedGroup != 0) {
					toggleGroup(expandedGroup);
				}
				expandedGroup = at;
			}
		}
	}
	
	// Write the entered value to all checked addresses
	//
	void applyValue(Bundle bundle) {
		// Copies the dialog text into every checked row's displayed value and sends one setValues
		// call, with mode 1 when the hex box is ticked and 0 otherwise; when no row is checked
		// nothing is sent and the dialog stays open.
		String value = bundle.getString("text");
		boolean hex = bundle.getBoolean("chk");
		
		List<Integer> addrs = new ArrayList<Integer>();
		for (ResultItem rit : resultItems) {
			if (rit.checked) {
				addrs.add(rit.address);
				rit.valueText = value;
			}
		}
		
		if (addrs.size() != 0) {
			adapter.notifyDataSetChanged();
			ChannelManager.getInstance().getClient().setValues(hex ? 1 : 0, value, addrs);
			ChildInputDialog.getInstance().setShown(false, null);
		}
	}
	
	void applyOffset(Bundle bundle) {
		// Parsed as decimal with 0 as fallback, then cut toward zero to a multiple of 4 because
		// Java's remainder keeps the dividend's sign: 10 becomes 8, -7 becomes -4, and 3 becomes
		// 0, so nothing is added.
		int offset = FormatUtils.parseInt(bundle.getString("text"), 0);	// Decimal
		offset -= offset % 4;		// Must alignment by 4 bytes
		
		if (offset != 0) {
			// The new address is the expanded row's address plus the offset, e.g. 0x1000 + 8 gives
			// 0x1008; the full list is then resent, the dialog closed and the group collapsed.
			ResultItem base = resultItems.get(expandedGroup);
			if (base != null && base.address != 0) {
				addAddress(base.address + offset);
				ChannelManager.getInstance().getClient().sendAddresses(addresses);
				ChildInputDialog.getInstance().setShown(false, null);
				toggleGroup(expandedGroup);
			}
		}
	}
	
	void updateSelectCount(boolean inc) {
		// Called from ResultItem.setChecked for value rows only; the edit and delete buttons and
		// the count label are enabled and visible exactly while the count is non-zero.
		selectedCount += inc ? 1 : -1;
		selectCountView.setText(String.format("您选中了 %d 项", selectedCount));
		
		if (selectedCount == 0) {
			selectDelButton.setEnabled(false);
			selectOptButton.setEnabled(false);
			selectCountView.setVisibility(View.INVISIBLE);
		} else {
			selectDelButton.setEnabled(true);
			selectOptButton.setEnabled(true);
			selectCountView.setVisibility(View.VISIBLE);
		}
	}
	
	// View on clicks
	//
	final void selectAll() {
		// Flips between checking and unchecking every row, headers included; setChecked ignores
		// rows already in the target state, so the count moves only by the value rows that
		// actually change.
		allSelected = !allSelected;
		for (ResultItem res : resultItems) {
			res.setChecked(allSelected);
		}
		toggleGroup(expandedGroup);
		adapter.notifyDataSetChanged();
	}
	
	final void showNearbyMemory() {
		// Needs an expanded row. The popup is hidden first, which clears the rows, so the row is
		// kept in a local before the memory view opens.
		if (expandedGroup != 0) {
			ResultItem selected = resultItems.get(expandedGroup);
			if (selected != null) {
				setShowing(false);
				HexMemoryView.getInstance().show(pid, packageName, selected.address);
			}
		}
	}
	
	final void deleteSelected() {
		// Checked value rows are gathered for deletion and also dropped from the tracked
		// addresses, while unchecked value rows of the first module (groupIndex 0) are sent as the
		// second list. Header rows are skipped by their zero address.
		if (selectedCount == 0) {
			return;
		}
		
		List<Integer> sels = new ArrayList<Integer>();
		List<Integer> unsels = new ArrayList<Integer>();
		for (ResultItem res : resultItems) {
			if (res.address != 0) {
				if (!res.checked) {
					if (res.groupIndex == 0) {
						unsels.add(res.address);
					}
					continue;
				}
				sels.add(res.address);
			}
		}
		// Reset directly rather than through updateSelectCount, which only steps by one.
		selectedCount = 0;
		selectDelButton.setEnabled(false);
		selectOptButton.setEnabled(false);
		selectCountView.setVisibility(View.INVISIBLE);
		addresses.removeAll(sels);
		ChannelManager.getInstance().getClient().deleteAddresses(sels, unsels);
	}
	
	final void editValue() {
		// Opens the dialog for a new value and clears adding, so the confirmed reply reaches
		// applyValue.
		ChildInputDialog.getInstance().showSingleInput("", "", -1, false);
		ChildInputDialog.getInstance().setMessage("输入修改的数值： ", "修改", true, false);
		ChildInputDialog.getInstance().setShown(true, handler);
		adding = false;
	}
	
	final void promptOffset() {
		// Asks for a decimal offset from the expanded row's address, shown as eight hex digits
		// (0x1A2B as 00001A2B), and sets adding so the reply reaches applyOffset.
		if (expandedGroup != 0) {
			ResultItem selected = resultItems.get(expandedGroup);
			if (selected != null) {
				String msg = "输入地址" + FormatUtils.colorText("black", String.format("%08X", selected.address)) + "的偏移:";
				ChildInputDialog.getInstance().setMessage(msg, "添加", false, false);
				ChildInputDialog.getInstance().showSingleInput("", "输入4的倍数(十进制)", -1, false);
				ChildInputDialog.getInstance().setShown(true, handler);
				adding = true;
			}
		}
	}
	
	// Private handler
	//
	private Handler handler = new ResultHandler(this);
	
	/**
	 * These fields are initialised in declaration order when the singleton is built, so they exist
	 * before setSource first calls initView. The Handler binds to the looper of the thread that
	 * first calls getInstance.
	 */
	private ExpandableListView.OnGroupClickListener groupClickListener = new ResultGroupClickListener(this);
	View.OnClickListener clickListener = new ResultClickListener(this);
	private View.OnKeyListener keyListener = new ResultKeyListener(this);
	BaseExpandableListAdapter adapter = new ResultListAdapter(this);

	
	// Add an address to the address set
	//
	public void addAddress(int address) {
		// Appends without a duplicate check; nothing is sent until setSource or applyOffset
		// resends the list.
		addresses.add(address);
	}
	
	// Set search source information
	//
	public void setSource(int pid, String packageName)
	{
		// Builds the views on first use, keeps the tracked addresses only while the pid is
		// unchanged, drops the old rows, collapses any open group and sends the addresses to the
		// client.
		if (windowManager == null)
		{
			initView();
		}
		if (this.pid != pid)
		{
			addresses.clear();
		}
		this.packageName = packageName;
		this.pid = pid;
		resultItems = null;
		toggleGroup(expandedGroup);
		ChannelManager.getInstance().getClient().sendAddresses(addresses);
	}

	// Set result with the input buffer
	//
	public void setResults(ByteBuffer buffer) {
		// Buffer layout, read in the buffer's byte order: an int module count, then per module a
		// string name and an int item count, then per item an int address, an int type flag and
		// either an int value (flag 0) or a float. Modules with no items add no header, and one
		// module with two items yields three rows: the header at 0 and values with childIndex 1
		// and 2.
		List<ResultItem> results = new ArrayList<ResultItem>();
		int groupCount = buffer.getInt();
		for (int i = 0; i < groupCount; i++) {
			String moduleName = BufferReader.readString(buffer);
			int itemCount = buffer.getInt();
			if (itemCount != 0) {
				ResultItem rit = new ResultItem(this, i, 0, 0, "", "模块：" + moduleName);
				results.add(rit);
				
				for (int j = 0; j < itemCount; j++) {
					int address = buffer.getInt();
					// The flag getInt runs before either branch, so the value is read after the
					// flag.
					String valueText = buffer.getInt() == 0 ? ("" + buffer.getInt()) : ("" + buffer.getFloat());
					rit = new ResultItem(this, i, j+1, address, valueText, "");
					results.add(rit);
				}
			}
		}
		
		// The rows are handed to the handler instead of stored here, so the list and window change
		// only on the handler's thread.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = results;
		handler.sendMessage(msg);
	}
}
