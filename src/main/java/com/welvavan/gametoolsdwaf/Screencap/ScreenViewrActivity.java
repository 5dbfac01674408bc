package com.welvavan.gametoolsdwaf.Screencap;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ScreenViewrActivity extends Activity {
	List pages = new ArrayList();
	Activity instance = this;

	void editImage() {
	}

	void shareImage() {
	}
}
