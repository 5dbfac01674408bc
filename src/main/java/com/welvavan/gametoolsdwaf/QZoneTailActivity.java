package com.welvavan.gametoolsdwaf;

import android.app.Activity;

public class QZoneTailActivity extends Activity {
}
