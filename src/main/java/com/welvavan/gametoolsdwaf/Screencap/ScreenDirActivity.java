package com.welvavan.gametoolsdwaf.Screencap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.welvavan.gametoolsdwaf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The screenshot folder, newest first. Rows are selected by their check box and deleted after a
 * confirm; a tap opens the viewer on that row.
 */
public class ScreenDirActivity extends Activity
{
	int selectedCount = 0;
	List<ScreenDirItem> items = new ArrayList<ScreenDirItem>();
	ArrayList<ScreenDirItem> loadedItems = null;
	private ScreenDirAdapter adapter = new ScreenDirAdapter(this);
	private ScreenDirClickListener clickListener = new ScreenDirClickListener(this);

	Handler handler = new ScreenDirHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screendir);
		ListView list = (ListView) findViewById(R.id.ScreenDirListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(clickListener);
		findViewById(R.id.ScreenDirDeleteButton).setOnClickListener(clickListener);
		new Thread(new ScreenDirLoader(this)).start();
	}

	void refreshList()
	{
		adapter.notifyDataSetChanged();
	}

	void confirmDelete()
	{
		if (selectedCount == 0) return;
		new AlertDialog.Builder(this).setMessage("删除选中的" + selectedCount + "张截图？")
				.setPositiveButton("删除", new DeleteSelectedListener(this))
				.setNegativeButton("取消", new DismissDialogListener(this)).show();
	}

	void openViewer(int position)
	{
		ArrayList<String> files = new ArrayList<String>();
		ArrayList<String> labels = new ArrayList<String>();
		for (ScreenDirItem item : items)
		{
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
