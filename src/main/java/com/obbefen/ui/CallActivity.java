package com.obbefen.ui;

import android.app.Activity;

public class CallActivity extends Activity {
	public static boolean isOutline = false;
}
