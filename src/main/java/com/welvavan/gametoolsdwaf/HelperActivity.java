package com.welvavan.gametoolsdwaf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, and the help screen that the menu and a refused root permission open. It starts
 * the service, which is a no-op while the service runs.
 */
public class HelperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper);
		startService(new Intent(this, ServiceManager.class));
	}
}
