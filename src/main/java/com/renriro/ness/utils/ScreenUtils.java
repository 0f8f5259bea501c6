package com.renriro.ness.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class ScreenUtils {
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private KeyguardManager km;
	// number of untimed acquires still to be released
	private int count = 0;
	public ScreenUtils(Context context) {
		km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen on, not just keep it on. A wake
		// lock takes exactly one level.
		wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP),
				"OBBEFEN");
	}

	// keeps the screen on for the given time, released automatically
	public void lightAndUnlockScreen(int millisecond) {
		wl.acquire(millisecond);
	}
	public void lightAndUnlockScreen()
	{
		wl.acquire();
		count++;
		System.out.println("light on");
	}
	public void lightOffScreen()
	{
		// The wake lock is reference counted, so release once per counted acquire; timed acquires
		// are not counted and expire on their own.
		for(int i=0;i<count;i++)
		{
			wl.release();
			System.out.println("released");
		}
		count = 0;
	}

	
}
