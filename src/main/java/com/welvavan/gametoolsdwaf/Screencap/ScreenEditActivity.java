package com.welvavan.gametoolsdwaf.Screencap;

import android.app.Activity;

public class ScreenEditActivity extends Activity {
	public static void open(String file, String label, int flag) {
	}

	void saveImage(boolean share) {
	}
}
