package com.welvavan.gametoolsdwaf.Screencap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvavan.gametoolsdwaf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The screenshot folder, newest first. Rows are selected by their check box and deleted after a
 * confirm; a tap opens the viewer on that row.
 */
public class ScreenDirActivity extends Activity {
	int selectedCount = 0;
	List<ScreenDirItem> items = new ArrayList<ScreenDirItem>();
	ArrayList<ScreenDirItem> loadedItems = null;
	private ScreenDirAdapter adapter = new ScreenDirAdapter(this);

	/** Message 1: ScreenDirLoader has filled loadedItems. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				items = loadedItems;
				selectedCount = 0;
				refreshList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screendir);
		ListView list = (ListView) findViewById(R.id.ScreenDirListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openViewer(position);
			}
		});
		findViewById(R.id.ScreenDirDeleteButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete();
			}
		});
		new Thread(new ScreenDirLoader(this)).start();
	}

	void refreshList() {
		adapter.notifyDataSetChanged();
	}

	private void confirmDelete() {
		if (selectedCount == 0) return;
		new AlertDialog.Builder(this).setMessage("删除选中的" + selectedCount + "张截图？")
				.setPositiveButton("删除", new DeleteSelectedListener(this))
				.setNegativeButton("取消", new DismissDialogListener(this)).show();
	}

	private void openViewer(int position) {
		ArrayList<String> files = new ArrayList<String>();
		ArrayList<String> labels = new ArrayList<String>();
		for (ScreenDirItem item : items) {
			files.add(item.filePath);
			labels.add(item.label);
		}
		Intent intent = new Intent(this, ScreenViewrActivity.class);
		intent.putStringArrayListExtra("files", files);
		intent.putStringArrayListExtra("labels", labels);
		intent.putExtra("index", position);
		startActivity(intent);
	}
}
