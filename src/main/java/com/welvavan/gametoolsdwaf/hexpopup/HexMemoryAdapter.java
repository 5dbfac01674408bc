/*
 * Renders HexMemoryView's memory items as list rows. Each row shows its offset from the base
 * address, the address in hex with its value, and add and edit buttons. Rows reuse convertView
 * when one is given. Each row stores its position in its buttons' tags so HexMemoryClickListener
 * can find the item.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;

class HexMemoryAdapter extends BaseAdapter {
	
	final HexMemoryView owner;
	
	HexMemoryAdapter(HexMemoryView view) {
		this.owner = view;
	}
	
	@Override
	public int getCount() {
		// items is null between show() and the arrival of memory data, which shows an empty list.
		return (owner.items == null ? 0 : owner.items.size());
	}

	@Override
	public Object getItem(int position) {
		return (owner.items == null ? null : owner.items.get(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemoryItem item = (MemoryItem)getItem(position);
		if (item == null) {
			return null;
		}
			
		if (convertView == null) {
			Context context = AppUtil.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_listview_hexmem, null);
		}
		
		int textColor = 0xff333333;
		// The row at the base address is drawn in red and marked as added, so the added label
		// replaces its add button.
		if (item.address == owner.baseAddress) {
			textColor = 0xffcc3333;
			item.added = true;
		}
		
		// The base row shows a label instead of a number; other rows show a signed decimal
		// difference. For example, address 0x1008 with base 0x1000 gives "+8".
		String offsetInfo = "偏移";
		if (item.address < owner.baseAddress) {
			offsetInfo = "-" + (owner.baseAddress - item.address);
		}
		if (item.address > owner.baseAddress) {
			offsetInfo = "+" + (item.address - owner.baseAddress);
		}
		TextView offsetView = (TextView)convertView.findViewById(R.id.ListItemMemChildOffset);
		offsetView.setText(offsetInfo);
		offsetView.setTextColor(textColor);
		
		TextView textView = (TextView)convertView.findViewById(R.id.ListItemMemChildAddrVal);
		// %08X pads to eight hex digits and prints an int with the top bit set in its unsigned hex
		// form.
		textView.setText(String.format("%08X : %s", item.address, item.value));
		textView.setTextColor(textColor);
		
		TextView textImage = (TextView)convertView.findViewById(R.id.ListItemMemChildAddText);
		ImageView addImage = (ImageView)convertView.findViewById(R.id.ListItemMemChildAddImage);
		textImage.setVisibility(item.added ? View.VISIBLE : View.GONE);
		addImage.setVisibility(item.added ? View.GONE : View.VISIBLE);
		addImage.setOnClickListener(owner.clickListener);
		addImage.setTag(Integer.valueOf(position));
		
		ImageView editImage = (ImageView)convertView.findViewById(R.id.ListItemMemChildEditImage);
		editImage.setOnClickListener(owner.clickListener);
		editImage.setTag(Integer.valueOf(position));

		return convertView;
	}
}
