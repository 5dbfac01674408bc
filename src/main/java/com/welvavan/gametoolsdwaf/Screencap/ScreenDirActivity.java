package com.welvavan.gametoolsdwaf.Screencap;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ScreenDirActivity extends Activity {
	int selectedCount = 0;
	List<ScreenDirItem> items = new ArrayList<ScreenDirItem>();
	ArrayList<ScreenDirItem> loadedItems = null;
	Handler handler = new Handler();

	void refreshList() {
	}
}
