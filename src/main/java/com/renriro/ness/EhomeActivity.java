/*
 * Serves as the app's home screen: it lays out tiles that open the intercom, monitor,
 * visitor-photo, extension-call and settings screens, starts the background services, and reacts
 * to local broadcasts from the TCP layer. Broadcasts land in the inner receiver, which turns most
 * of them into handler messages that update the views. When a device-list broadcast reports
 * success, the static getters rebuild the public static number lists, number-to-name map and type
 * map from the arrays held in TcpProcessAcceptedData. onStart chooses whether to reopen an active
 * call or monitor, go to registration, or query the gateway. The back key asks for confirmation,
 * then stops services and ends the process.
 */
package com.renriro.ness;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.ness.adapter.EhomeDialog;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.service.ControlService;
import com.renriro.ness.service.NotifyService;
import com.renriro.ness.service.RingService;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.ui.DisplayExtPhone;
import com.renriro.ness.ui.EhomeUIActivity;
import com.renriro.ness.ui.GuestPhoto;
import com.renriro.ness.ui.Monitor;
import com.renriro.ness.ui.Monitor_homegate;
import com.renriro.ness.ui.PhoneActivity;
import com.renriro.ness.ui.SecuritySetting;
import com.renriro.ness.ui.TcpSendData;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.DataConversion;
import com.renriro.ness.utils.FileUtils;
import com.renriro.ness.widget.ItemView;
import com.obbefen.soho.ipphone.InCallScreen;
import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class EhomeActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "EhomeActivity";

	private ItemView mZave, mMonitor, mSecurity, mVisitorLog;
	private Button mSettings;
	private TextView tvShowLogo;
	
	private TextView tvOffLine;
	private RelativeLayout relativeLayout;

	private BroadcastReceiver broadcastReceiver;

	private ProgressDialog progressDialog;

	private Toast toast;

	NotificationManager m_NotificationManager;
	private ItemView btnCallExtension;

	public static Button callExtension;
	public static int home_outsecurity_model = 0;
	/**
	 * Display height in pixels, written once in onCreate and public static so any class can read
	 * it.
	 */
	public static int pixHeight = 0;

	public static Button currentModel;
	private TextView call_out_notice;
	private TextView device_num_notice;

	/**
	 * True from onCreate until onDestroy, so other code can test whether this screen instance
	 * exists.
	 */
	public static boolean isRun = false;

	/**
	 * One list of device numbers per device kind; a getter replaces its list with a new one only
	 * when its count is non-zero, so a zero count keeps the previous entries.
	 */
	public static ArrayList<String> IPPList = new ArrayList<String>();
	public static ArrayList<String> ODPList = new ArrayList<String>();
	public static ArrayList<String> IDPList = new ArrayList<String>();
	public static ArrayList<String> SMPList = new ArrayList<String>();

	/**
	 * Device number to type byte for IDP and SMP entries; newDeviceTypeMap swaps in an empty map
	 * before getIDP and getSMP refill it.
	 */
	public static HashMap<String, Byte> deviceType = new HashMap<String, Byte>();

	/**
	 * Number to display name for all four kinds; this class only puts into it and never clears it,
	 * so a repeated number takes the latest name.
	 */
	public static HashMap<String, String> numberNames = new HashMap<String, String>();
	private Handler handler;
	/**
	 * Message code used both as the delayed timeout posted by showProcessDialog and as the handler
	 * case that reports failure.
	 */
	private static final int GET_DATA = 9999;

	/**
	 * Set in onCreate before setupViews, because setupViews switches on it.
	 */
	private int ScreenWidth = 0;

	private ImageView ivDND;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_NotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.home_new_ness);
		// A single Toast is kept and reused by showToast, so a new message replaces the text of
		// the shown one instead of queueing another toast.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		pixHeight = dm.heightPixels;

		System.out.println("====================================:" + dm.widthPixels + " * " + dm.heightPixels);
		Toast.makeText(EhomeActivity.this, getString(R.string.resolution) + dm.widthPixels + " * " + dm.heightPixels, Toast.LENGTH_LONG)
				.setGravity(Gravity.CENTER, 0, 0);

		// Order matters here: width before setupViews, and the handler before registerReceiver,
		// because the receiver posts to the handler as soon as broadcasts arrive.
		ScreenWidth = dm.widthPixels;
		setupViews();
		handler = new handler();
		progressDialog = new ProgressDialog(this);
		registerReceiver();
		isRun = true;

		startService(new Intent(this,ControlService.class));
		
		try {
		// From API 23, asks the system to exempt this package from battery optimization, showing
		// the system prompt only while the package is not yet exempt; any exception is logged so
		// onCreate still completes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent();
			String packageName = getPackageName();
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			if (!pm.isIgnoringBatteryOptimizations(packageName)) {
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));
				startActivity(intent);
			}
		}
		}catch (Exception e) {
		e.printStackTrace();
		Log.e(TAG, "ERROR " + e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// The intent starts out targeting this class; each case redirects it, and for settings or
		// an unmatched id it still targets this class when started at the end.
		Intent intent = new Intent(this, EhomeActivity.class);
		switch (v.getId()) {
		case R.id.z_wave_device:
			intent.setClass(EhomeActivity.this, EhomeUIActivity.class);
			break;
		case R.id.phone_call:
			intent.setClass(this, PhoneActivity.class);
			break;
		case R.id.monitor:
			intent.setClass(this, Monitor.class);
			break;
		case R.id.settings:
			// In demo mode no password prompt is shown.
			if (!RegisterActivity.isdemo) {
				final EditText et = new EditText(this);
				et.setHint(R.string.security_password);
				et.setTransformationMethod(PasswordTransformationMethod.getInstance());
				et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				final EhomeDialog dialog = new EhomeDialog(this, et);
				dialog.setTitle(R.string.input_password).setOnPositiveClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// validPassword shows the progress dialog and sends the password to the
						// gateway; the entry dialog closes at once without waiting for the reply.
						validPassword(et.getText().toString());
						dialog.dimiss();
					}

				}).setOnNegativeButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dimiss();
					}
				}).show();
			}
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	private void setupViews() {
		call_out_notice = (TextView) findViewById(R.id.call_out_notice);
		device_num_notice = (TextView) findViewById(R.id.device_num_notice);
		mZave = (ItemView) findViewById(R.id.z_wave_device);
		mMonitor = (ItemView) findViewById(R.id.monitor);
		mSecurity = (ItemView) findViewById(R.id.security);
		mSettings = (Button) findViewById(R.id.settings);
		tvShowLogo = (TextView) findViewById(R.id.txt_show_logo);
		tvShowLogo.setText(getString(R.string.intercom));
		mVisitorLog = (ItemView) findViewById(R.id.visitor_log);
		btnCallExtension = (ItemView) findViewById(R.id.call_ext);
		tvOffLine = (TextView) findViewById(R.id.off_line);
		ivDND = (ImageView) findViewById(R.id.header_iv_dndnotice);
		
		mZave.setText(R.string.zwave);
		mZave.setImage(R.drawable.main_icon_zware);
		mZave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Start Zwave 
				if (!RegisterActivity.isdemo) {
					try {
						//you can change classpath and package to change link activity
						Intent mIntent = new Intent();
						// Opens another installed app's activity by its explicit component; if
						// that app is absent, the ActivityNotFoundException is caught and the tap
						// does nothing.
						ComponentName comp = new ComponentName("com.pushcontrols.push","com.bitwisecontrols.touch.TouchActivity");
						mIntent.setComponent(comp);
						mIntent.setAction(Intent.ACTION_MAIN);
						startActivity(mIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});

		mMonitor.setText(R.string.monitor);
		mMonitor.setImage(R.drawable.main_icon_security);
		mMonitor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EhomeActivity.this, Monitor.class));
			}
		});
		// The security tile stays in the layout to keep its place but is invisible, and its
		// listener is empty.
		mSecurity.setVisibility(View.INVISIBLE);
		mSecurity.setText(R.string.security);
		mSecurity.setImage(R.drawable.main_icon_alert);
		mSecurity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mVisitorLog.setText(R.string.message);
		mVisitorLog.setImage(R.drawable.main_icon_visitor_log);
		mVisitorLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EhomeActivity.this, GuestPhoto.class));
			}
		});
		btnCallExtension.setText(R.string.call_ext);
		btnCallExtension.setImage(R.drawable.dial);
		btnCallExtension.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both static flags are set before startActivity; the extras carry the layout id
				// and class name of the extension phone display to EhomeUIActivity.
				EhomeUIActivity.isNeedGoBack = false;
				EhomeUIActivity.isNeedMakeCall = true;

				Intent mIntent = new Intent(EhomeActivity.this, EhomeUIActivity.class);
				mIntent.putExtra(Constant.LAYOUTID, R.layout.display_ext_phone);
				mIntent.putExtra(Constant.CLASSNAME, DisplayExtPhone.class.getName());
				startActivity(mIntent);
			}
		});
		// This listener opens SecuritySetting directly, so a tap on this button does not reach the
		// password branch of the activity-level onClick.
		mSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EhomeActivity.this, SecuritySetting.class));
			}
		});
		// Every width case, including default, applies 14, so text size is the same on any screen.
		switch (ScreenWidth) {
		case 480:
			setSize(14f);
			break;
		case 800:
			setSize(14f);
			break;
		case 1024:
			setSize(14f);
			break;
		case 792: 
			setSize(14f);
			break;
		default:
			setSize(14f);
			break;
		}
		// currentModel is static and is written by setCurrentMode when the mode broadcast arrives.
		currentModel = (Button) findViewById(R.id.home_outsecurity);
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_home);
	}

	private void setSize(float textSize) {
		mZave.setTextSize(textSize);
		mMonitor.setTextSize(textSize);
		mSecurity.setTextSize(textSize);
		mSettings.setTextSize(textSize);
		mVisitorLog.setTextSize(textSize);
		btnCallExtension.setTextSize(textSize);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the activity is not finished by default; the app
		// exits only through the confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.exit));
			alertDialog.setMessage(getString(R.string.are_you_sure));
			alertDialog.setPositiveButton(getString(R.string.card_reader_is_safemode_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Teardown order: unregister from the call manager, undo the status count,
					// cancel the notifications by id, then clear demo state and alarms before the
					// services stop.
					ObbefenCallManagerAgent.Instance().Unregister(0);
					Constant.NOTIFYSTATUS--;
					m_NotificationManager.cancel(0);
					m_NotificationManager.cancel(98765);
					m_NotificationManager.cancel(R.layout.change_camera_name);
					m_NotificationManager.cancel(R.drawable.activate_bg);
					m_NotificationManager.cancel(R.drawable.activate_on);
					m_NotificationManager.cancel(R.drawable.launcher_72);
					// In demo mode the demo and register keys are reset, so the next onStart finds
					// REGISTER not equal to "1" and opens RegisterActivity.
					if (RegisterActivity.isdemo) {
						FileUtils.setIniKey("isdemo", "");
						FileUtils.setIniKey(Constant.REGISTER, "0");
					}
					// Cancels the two pending intents held by TcpAcceptData, only if its
					// AlarmManager has been set.
					if (TcpAcceptData.mAlarmManager != null) {
						TcpAcceptData.mAlarmManager.cancel(TcpAcceptData.pIntentOf180s);
						TcpAcceptData.mAlarmManager.cancel(TcpAcceptData.pIntentOf25s);
					}
					// The services are asked to stop before killProcess, while the process is
					// still alive.
					stopService();
					android.os.Process.killProcess(android.os.Process.myPid());
					ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					activityMgr.killBackgroundProcesses(getPackageName());
				}
			});
			alertDialog.setNeutralButton(getString(R.string.card_reader_is_safemode_no), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alertDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		isRun = false;

		// Removes the local receiver that registerReceiver added in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void initService() {
		// Starts the TCP, notify and ring services only when the stored REGISTER key is "1"; any
		// other value, or none, stops ControlService instead.
		if ("1".equals(FileUtils.getIniKey(Constant.REGISTER))) {
			startService(new Intent(this,TcpAcceptData.class));
			startService(new Intent(this, NotifyService.class));
			startService(new Intent(this, RingService.class));
		}else{
			stopService(new Intent(this,ControlService.class));
		}
		
	}

	private void stopService() {
		stopService(new Intent(this, ControlService.class));
		stopService(new Intent(this,TcpAcceptData.class));
		stopService(new Intent(this, NotifyService.class));
		stopService(new Intent(this, RingService.class));
	}

	private void registerReceiver() {
		broadcastReceiver = new receiver();
		IntentFilter filter = new IntentFilter();
		// Numeric action strings and status names must match exactly what the senders broadcast;
		// only local broadcasts are received.
		filter.addAction("20501");
		filter.addAction("20503");
		filter.addAction("20506");
		filter.addAction("-28670");
		filter.addAction("28677");
		filter.addAction("-20478");
		filter.addAction("tcp.accept.data.started");
		filter.addAction("offLine");
		filter.addAction("onLine");
		filter.addAction("com.renriro.killprocess");
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// When registered, clears notifications 0, 101 and 56; otherwise shows the offline banner.
		if (Constant.isRegistered) {
			m_NotificationManager.cancel(0);
			m_NotificationManager.cancel(101);
			m_NotificationManager.cancel(56);
		}else {
			tvOffLine.setVisibility(View.VISIBLE);
		}
		try {
			// Shows the do-not-disturb icon only when the stored DND key is "true"; any exception
			// is printed and the icon keeps its current visibility.
			if (FileUtils.getIniKey("DND").equals("true")) {
				ivDND.setVisibility(View.VISIBLE);
			} else {
				ivDND.setVisibility(View.INVISIBLE);
		}} catch (Exception e) {
			e.printStackTrace();
		}

		// NOTIFYSTATUS goes down here and up in onStop, and each change is broadcast so listeners
		// can update notifications.
		Constant.NOTIFYSTATUS--;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification show action"));
		if (!RegisterActivity.isdemo) {
			System.out.println("*********EhomeActivity:--->onStart:--->InCallScreen.isRun=" + InCallScreen.isRun);
			System.out.println("*********EhomeActivity:--->onStart:--->Monotor_homegate.isRun=" + Monitor_homegate.isRunning);
			// The checks run in a fixed order: unregistered goes to RegisterActivity and finishes;
			// a flagged call or monitor screen is reopened if the call manager is not idle, or its
			// flag is reset if it is; otherwise the gateway is asked for the registration status.
			if (!FileUtils.getIniKey(Constant.REGISTER).equalsIgnoreCase("1")) {
				startActivity(new Intent(EhomeActivity.this, RegisterActivity.class));
				finish();
			} else if (InCallScreen.isRun) {
				Log.d(TAG, "******EhomeActivity*******InCallScreen---state=" + InCallScreen.isRun + "...state..." + ObbefenCallManagerAgent.Instance().getState());
				if (ObbefenCallManagerAgent.Instance().getState() != ObbefenCallManagerAgent.STATE_IDLE) {
					startActivity(new Intent(EhomeActivity.this, InCallScreen.class));

				} else {
					InCallScreen.isRun = false;
				}
			} else if (Monitor_homegate.isRunning) {
				Log.d(TAG, "******EhomeActivity*******Monitor_homegate---state=" + Monitor_homegate.isRunning + "...state..."
						+ ObbefenCallManagerAgent.Instance().getState());
				if (ObbefenCallManagerAgent.Instance().getState() != ObbefenCallManagerAgent.STATE_IDLE) {
					startActivity(new Intent(EhomeActivity.this, Monitor_homegate.class));
				} else {
					Monitor_homegate.isRunning = false;
				}
			} else {
				Log.i("clo", "query current mode");
				TcpSendData.sendCheckSocketRegisterCmd();
			}
		}

		FileUtils.setBackground(relativeLayout);

		EhomeApplication mApp = ((EhomeApplication) this.getApplication());
		// If the application's exit flag is set, it is cleared and this activity finishes;
		// super.onStart still runs after that.
		if (mApp.isExit()) {
			mApp.setExit(false);
			finish();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		// Records this class as the last stopped activity before the status count goes up.
		Constant.ACTIVITYCLASS = this.getClass();
		Constant.NOTIFYSTATUS++;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification show action"));
		super.onStop();
	}

	private void validPassword(String pwd) {
		// The dialog is shown, and its timeout posted, before the command is sent.
		showProcessDialog();
		TcpSendData.sendCheckSecurityPasswordCmd(pwd);
	}

	/**
	 * Runs on the main thread, so the view changes in its cases are made there.
	 */
	private class handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rebuilds in this order: the type map is replaced first so getIDP and getSMP fill a
			// fresh one; the lists and names follow from the current parsed arrays.
			case 20503:
				newDeviceTypeMap();
				getIPP();
				getIDP();
				getODP();
				getSMP();
				break;
			case GET_DATA:
				Log.e(TAG, "get data fail");
				showToast(R.string.get_data);
				dimssProcessDialog();
				break;
			// 21 and 25 come from the offLine and onLine broadcasts and toggle the offline banner.
			case 21:
				tvOffLine.setVisibility(View.VISIBLE);
				break;
			case 25:
				tvOffLine.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private class receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result extra defaults to false, so a 20501 or 20503 broadcast without it is
			// ignored.
			boolean res = intent.getBooleanExtra("result", false);
			Log.i(TAG, "onReceive intent action is " + intent.getAction());
			final String action = intent.getAction();
			if ("com.renriro.ui.tcpservicequit".equals(action)) {
			} else if("20501".equals(action)){
				if (res) {
					handler.sendEmptyMessage(20501);
				}
			}else if("20503".equals(action)){
				if (res) {
					handler.sendEmptyMessage(20503);
				}
			}else if ("tcp.accept.data.started".equals(action)) {
				// Once the TCP receiving service reports it has started, the registration check
				// and device sync are sent together.
				TcpSendData.sendCheckSocketRegisterCmd();
				TcpSendData.sendSynchronizeDeviceCmd();
			}else if(action.equals("-28670")){
				// LocalBroadcastManager delivers on the main looper, so setCurrentMode can touch
				// views directly here.
				setCurrentMode();
			}else if(action.equals("-20478") || action.equals("28677")){
				byte state = TcpProcessAcceptedData.egw_num_length;
			}else if (action.equals("offLine")) {
				handler.sendEmptyMessage(21);
			} else if (action.equals("onLine")) {
				handler.sendEmptyMessage(25);
			} else if (action.equals("com.renriro.killprocess")) {
				// Only this activity finishes; the process and services are left running.
				finish();
			}
		}
	}

	private void showToast(int resId) {
		// Replaces the text of the shared toast and shows it again.
		toast.setText(resId);
		toast.show();
	}

	private void showProcessDialog() {
		Message msg;
		// GET_DATA fires GETDATATIMEOUT (10 s) later. If it is still pending then, the handler
		// shows the get_data toast and closes the dialog.
		if (Message.obtain(handler, GET_DATA) != null) {
			msg = Message.obtain(handler, GET_DATA);
		} else {
			msg = new Message();
			msg.what = GET_DATA;
		}
		handler.sendMessageDelayed(msg, Constant.GETDATATIMEOUT);
		progressDialog.show();
		// Called after show, replacing the dialog's default content with a bare spinner.
		progressDialog.setContentView(new ProgressBar(this));
	}

	private void dimssProcessDialog() {
		// Closes the progress dialog; the GET_DATA timeout case calls it after the failure toast.
		progressDialog.dismiss();
		handler.removeMessages(10000);
	}

	public static void newDeviceTypeMap() {
		deviceType = new HashMap<String, Byte>();
		System.out.println("*********EhomeActivity:--->newDeviceTypeMap()");
	}

	/**
	 * Decodes each entry with its stored byte length. Example: IPPNum 2 reads indexes 0 and 1,
	 * adds both numbers to a new IPPList and maps each to its name.
	 */
	public static void getIPP() {
		// 从TCP协议的数据中获取检测设备的信息
		if (TcpProcessAcceptedData.IPPNum != 0) {
			IPPList = new ArrayList<String>();
			for (int i = 0; i < TcpProcessAcceptedData.IPPNum; i++) {
				String number = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.IPPNumber[i], TcpProcessAcceptedData.IPPNumberLength[i]);
				String name = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.IPPName[i], TcpProcessAcceptedData.IPPNameLength[i]);
				IPPList.add(number);
				numberNames.put(number, name);
			}
		}
	}

	/**
	 * Same rebuild as getIPP for ODP entries; no type is recorded for them.
	 */
	public static void getODP() {
		if (TcpProcessAcceptedData.ODPNum != 0) {
			ODPList = new ArrayList<String>();
			for (int i = 0; i < TcpProcessAcceptedData.ODPNum; i++) {
				String number = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.ODPNumber[i], TcpProcessAcceptedData.ODPNumberLength[i]);
				String name = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.ODPName[i], TcpProcessAcceptedData.ODPNameLength[i]);

				ODPList.add(number);
				numberNames.put(number, name);
			}
		}
	}

	/**
	 * Besides number and name, stores IDPType at the same index as the device type, so after a
	 * rebuild IDP numbers have entries in deviceType.
	 */
	public static void getIDP() {
		if (TcpProcessAcceptedData.IDPNum != 0) {
			IDPList = new ArrayList<String>();
			for (int i = 0; i < TcpProcessAcceptedData.IDPNum; i++) {
				String number = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.IDPNumber[i], TcpProcessAcceptedData.IDPNumberLength[i]);
				String name = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.IDPName[i], TcpProcessAcceptedData.IDPNameLength[i]);
				byte type = TcpProcessAcceptedData.IDPType[i];
				deviceType.put(number, type);
				Log.i(TAG, number + " deviceType is " + type);

				IDPList.add(number);
				numberNames.put(number, name);
			}
		}
	}

	/**
	 * Builds SMPList and the type entries in the same way as getIDP, reading types at an offset
	 * past the IDP entries.
	 */
	public static void getSMP() {
		if (TcpProcessAcceptedData.SMPNum != 0) {
			SMPList = new ArrayList<String>();
			for (int i = 0; i < TcpProcessAcceptedData.SMPNum; i++) {
				String number = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.SMPNumber[i], TcpProcessAcceptedData.SMPNumberLength[i]);
				String name = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.SMPName[i], TcpProcessAcceptedData.SMPNameLength[i]);
				// SMP device types follow the IDP entries in the same array
				byte type = TcpProcessAcceptedData.IDPType[TcpProcessAcceptedData.IDPNum + i];
				deviceType.put(number, type);
				Log.i(TAG, number + " deviceType is " + type);
				SMPList.add(number);
				numberNames.put(number, name);
			}
		}
	}

	/**
	 * Maps security modes 0 to 5 to a button label and call-out notice; only mode 1 shows external
	 * calls enabled, and any other value leaves both texts unchanged.
	 */
	public void setCurrentMode() {
		switch (TcpProcessAcceptedData.currentSecurityMode) {
		case 0:
			currentModel.setText(R.string.close_model_start);
			call_out_notice.setText(getString(R.string.external_disable));
			break;
		case 1:
			currentModel.setText(R.string.reception_model_start);
			call_out_notice.setText(getString(R.string.external_enable));
			break;
		case 2:
			currentModel.setText(R.string.repast_model_start);
			call_out_notice.setText(getString(R.string.external_disable));
			break;
		case 3:
			currentModel.setText(R.string.entertainment_model_start);
			call_out_notice.setText(getString(R.string.external_disable));
			break;
		case 4:
			currentModel.setText(R.string.sleep_model_start);
			call_out_notice.setText(getString(R.string.external_disable));
			break;
		case 5:
			currentModel.setText(R.string.outside_model_start);
			call_out_notice.setText(getString(R.string.external_disable));
			break;
		}
	}

	/**
	 * Looks up the first gallery component and, if the package manager reports it missing, tries
	 * the second; getActivityInfo serves only as an existence check. If both are missing, the
	 * returned name is the second one.
	 */
	private ComponentName getComponent() {
		ComponentName c = null;
		try {
			c = new ComponentName("com.cooliris.media", "com.cooliris.media.Gallery");
			getPackageManager().getActivityInfo(c, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			try {
				c = new ComponentName("com.android.gallery", "com.android.camera.GalleryPicker");
				getPackageManager().getActivityInfo(c, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		Log.i(TAG, "getPackageName=" + c.getPackageName());
		Log.i(TAG, "getClassName=" + c.getClassName());
		return c;
	}

}
