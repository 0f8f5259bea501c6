package com.renriro.ness.ui;

import android.app.Activity;

public class HotKeyOpenDoor extends Activity {
	public static boolean isRunning = false;
	public static byte doorType = 0;
}
