/*
 * Application subclass that prepares shared state when the process starts. It fills static fields
 * that other classes read: the file helper's context, Constant.ehomeContext, the notification
 * manager and the current network type. It then initialises the call manager agent, copies an
 * audio file and picks Constant.SMP_TYPE from the device model. It also shortens DNS caching to 5
 * seconds and stores the app's version name in Constant. An exit flag lives in a static field, so
 * every caller sees the same value. getRunningProcess can stop the background services and end
 * this process, and paired helpers acquire and release Wi-Fi and wake locks.
 */
package com.renriro.ness;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.renriro.ness.service.ControlService;
import com.renriro.ness.service.NotifyService;
import com.renriro.ness.service.RingService;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.utils.CommonUitls;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;
import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;

import java.security.Security;
import java.util.Iterator;
import java.util.List;

public class EhomeApplication extends Application {
	/**
	 * layoutId and className are stored and returned unchanged by their setters and getters; no
	 * meaning is applied to them here.
	 */
	private int layoutId;
	private String className;
	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wl;
	private PowerManager pm;
	private WifiManager wifiManager;
	private static final String TAG = "EhomeApplication";
	/**
	 * Static, so the flag is shared by all callers; EhomeLoadingActivity.onStart reads it and
	 * clears it once it has been seen.
	 */
	private static boolean isProgramExit = false;

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("application onLowMemory");
	}

	public void setLayoutId(int id) {
		layoutId = id;
	}

	public void setClassName(String name) {
		className = name;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public void onCreate() {
		System.out.println("application onCreate...");
		// initConfig runs before initAudioPara, so the static contexts are already in place when
		// the audio file is copied.
		initConfig();
		initAudioPara();

		try {
			// A 5-second TTL makes both successful and failed name lookups resolve again soon
			// instead of staying cached. The security property and the system property are both
			// set, and a failure is only printed, so startup carries on.
			Security.setProperty("networkaddress.cache.ttl", "5");
			Security.setProperty("networkaddress.cache.negative.ttl", "5");
			System.setProperty("networkaddress.cache.ttl", "5");
			System.setProperty("networkaddress.cache.negative.ttl", "5");
			System.out.println("**************EhomeApplication***Security.setProperty Success!");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("**************EhomeApplication***Security.setProperty Fail");
		}
		Constant.SOFTWARE_VERSION = getAppVersionName(this);

		System.out.println("NETWORK STATE: IsAvailable? " + CommonUitls.isNetWorkAvailable(this));
	}

	/**
	 * Looks the package up by its fixed name. The result is "" if versionName is null or empty, or
	 * if the lookup throws, so callers never receive null.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					"com.renriro.ness", 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public void setExit(boolean exit) {
		isProgramExit = exit;
	}

	public boolean isExit() {
		return isProgramExit;
	}

	/**
	 * Walks the running app processes and skips the one named "system". For each process named
	 * "com.tecomtech" it prints and toasts the is_running message, then starts a worker thread.
	 */
	public void getRunningProcess() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Get the list of running app processes
		List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> it = run.iterator();
		while (it.hasNext()) {
			ActivityManager.RunningAppProcessInfo ra = it.next();
			if (ra.processName.equals("system"))
				continue;
			if (ra.processName.equals("com.Android.phone")) {
			}

			if (ra.processName.equals("com.tecomtech")) {
				System.out.println("Marlo Intercom"+getString(R.string.is_running));
				Toast.makeText(this, getString(R.string.is_running), Toast.LENGTH_LONG).show();

				new Thread() {
					@Override
					public void run() {
						// The 3000 ms sleep happens on the worker thread, so the UI thread is not
						// blocked. The four services are stopped through Constant.ehomeContext,
						// which initConfig set, before this process is killed.
						SystemClock.sleep(3000);
						
						Constant.ehomeContext.stopService(new Intent(Constant.ehomeContext, ControlService.class));
						Constant.ehomeContext.stopService(new Intent(Constant.ehomeContext, TcpAcceptData.class));
						Constant.ehomeContext.stopService(new Intent(Constant.ehomeContext, NotifyService.class));
						Constant.ehomeContext.stopService(new Intent(Constant.ehomeContext, RingService.class));
						
						android.os.Process.killProcess(android.os.Process.myPid());
						ActivityManager activityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						activityMgr.killBackgroundProcesses(getPackageName());

					}
				}.start();
			}
		}
	}

	/**
	 * Each static is assigned only while it is still null, so a value set earlier is kept. The
	 * network type and the call manager init run on every call.
	 */
	private void initConfig() {
		if (FileUtils.context == null) {
			FileUtils.context = getApplicationContext();
		}
		
		if(Constant.ehomeContext == null)
		{
			Constant.ehomeContext = EhomeApplication.this;
		}
		
		if(Constant.mNotificationManager == null)
		{
			Constant.mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		}
				
		// Stores the network type read at startup into TcpAcceptData's static field.
		TcpAcceptData.curNetStatus = CommonUitls.getNetWorkType(this);
		System.out.println("Marlo TcpAcceptData.curNetStatus = "+ TcpAcceptData.curNetStatus);

		ObbefenCallManagerAgent.Instance().InitCallManager();
	}

	@Override
	public void onTerminate() {
		System.out.println("EhomeApplication onTerminate");
		super.onTerminate();
	}

	/**
	 * Acquires a Wi-Fi lock tagged "SHARP" and keeps it in wifiLock so goToSleepMode can release
	 * it later. If the WifiManager is null, no lock is taken.
	 */
	private void stopSleepMode(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			wifiLock = wifiManager.createWifiLock("SHARP");
			wifiLock.acquire();
		}
		System.out
				.println("==========================stop sleep mode===========================");
	}

	/**
	 * Each held lock is released and then set to null, so calling this again skips both blocks
	 * instead of releasing twice.
	 */
	private void goToSleepMode() {
		if (wl != null) {
			wl.release();
			wl = null;
			System.out.println("==========================go to sleep mode===========================");
		}

		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
			System.out.println("============================wifi sleep============================");
		}
	}

	/**
	 * Copies the file at Constant.audiolibpath to Constant.audiofilepath. It then maps
	 * Build.MODEL, ignoring case, to an SMP_TYPE from 1 to 9; for example "gt-i9100" gives 4. Any
	 * other model leaves SMP_TYPE as it was.
	 */
	private void initAudioPara() {

		FileUtils.copyFile(Constant.audiolibpath,
				Constant.audiofilepath);

		if (Build.MODEL.equalsIgnoreCase("htc desire")) {
			Constant.SMP_TYPE = 1;
		} else if (Build.MODEL.equalsIgnoreCase("desire hd")) {
			Constant.SMP_TYPE = 2;
		} else if (Build.MODEL.equalsIgnoreCase("GT-I9000")) {
			Constant.SMP_TYPE = 3;
		} else if (Build.MODEL.equalsIgnoreCase("GT-I9100")) {
			Constant.SMP_TYPE = 4;
		} else if (Build.MODEL.equalsIgnoreCase("EF101")) {
			Constant.SMP_TYPE = 5;
		} else if (Build.MODEL.equalsIgnoreCase("OfficeTen810")) {
			Constant.SMP_TYPE = 6;
		} else if (Build.MODEL.equalsIgnoreCase("harmony")) {
			Constant.SMP_TYPE = 7;
		} else if (Build.MODEL.equalsIgnoreCase("HTC One X")) {
			Constant.SMP_TYPE = 8;
		} else if (Build.MODEL.equalsIgnoreCase("GT-I9001")) {
			Constant.SMP_TYPE = 9;
		}

		System.out.println("DEVICE TYPE NOTICE: TYPE IS:" + Build.MODEL
				+ " value:" + Constant.SMP_TYPE);

	}
}
