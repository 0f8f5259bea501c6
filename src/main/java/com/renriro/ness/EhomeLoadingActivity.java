/*
 * Start screen shown before EhomeActivity: it lays out the home tiles, but every tile click only
 * shows a not-registered toast. A local receiver waits for the "20480" and
 * "com.renriro.killprocess" actions: the first, with result true, opens EhomeActivity when the
 * REGISTER ini key is "1" and otherwise sends a socket-registration check, while the second
 * finishes the screen. onStart and onStop move Constant.NOTIFYSTATUS down and up and broadcast
 * "notification show action" after each change. onStart redirects to RegisterActivity when
 * unregistered outside demo mode, and onResume jumps to EhomeActivity when it is already running.
 * Back opens an exit dialog that clears notifications, alarms and services before killing the
 * process.
 */
package com.renriro.ness;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.ness.service.ControlService;
import com.renriro.ness.service.NotifyService;
import com.renriro.ness.service.RingService;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.ui.TcpSendData;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;
import com.renriro.ness.widget.ItemView;

public class EhomeLoadingActivity extends Activity implements View.OnClickListener {
	private Button mSettings;
	private ItemView btnCallExtension;
	private ItemView mZave;
	private ProgressDialog progressDialog;
	private Handler handler;
	NotificationManager m_NotificationManager;

	private TextView call_out_notice;
	private TextView device_num_notice;
	private RelativeLayout relativeLayout;
	public static Button currentModel;
	public static Button callExtension;
	private TextView tvShowLogo;
	private ItemView mMonitor;
	private ItemView mSecurity;
	private ItemView mVisitorLog;
	private BroadcastReceiver broadcastReceiver;
	private TextView tvOffLine;
	private Toast toast;
	private Toast toast2;
	private int ScreenWidth = 0;
	public static int home_outsecurity_model = 0;
	public static int pixHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView; Android throws if features
		// are requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_new_ness);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The receiver registered here is unregistered in onDestroy, so it receives broadcasts for
		// the whole life of the activity.
		registerReceiver();

		call_out_notice = (TextView) findViewById(R.id.call_out_notice);
		device_num_notice = (TextView) findViewById(R.id.device_num_notice);
		// Two toasts are kept so that showToast can switch between them.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toast2 = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		mZave = (ItemView) findViewById(R.id.z_wave_device);
		mMonitor = (ItemView) findViewById(R.id.monitor);
		mSecurity = (ItemView) findViewById(R.id.security);
		mSettings = (Button) findViewById(R.id.settings);
		tvShowLogo = (TextView) findViewById(R.id.txt_show_logo);
		tvShowLogo.setText(getString(R.string.intercom));

		mVisitorLog = (ItemView) findViewById(R.id.visitor_log);

		tvOffLine = (TextView) findViewById(R.id.off_line);
		btnCallExtension = (ItemView) findViewById(R.id.call_ext);
		btnCallExtension.setText(R.string.call_ext);
		btnCallExtension.setImage(R.drawable.dial);
		

		mMonitor.setText(R.string.monitor);
		mMonitor.setImage(R.drawable.main_icon_security);
		// mSecurity is hidden, but it still gets a click listener and a text size below.
		mSecurity.setVisibility(View.INVISIBLE);
		mVisitorLog.setText(R.string.message);
		mVisitorLog.setImage(R.drawable.main_icon_visitor_log);
		tvOffLine = (TextView) findViewById(R.id.off_line);
		tvOffLine.setVisibility(View.VISIBLE);
		mZave.setOnClickListener(this);
		mZave.setText(R.string.zwave);
		mZave.setImage(R.drawable.main_icon_zware);

		mMonitor.setOnClickListener(this);
		mSecurity.setOnClickListener(this);
		mSettings.setOnClickListener(this);

		mVisitorLog.setOnClickListener(this);

		// Text size is chosen by exact screen width in pixels. A width of 1024 keeps the layout's
		// size, 480 and 800 use 14, and 792 uses 18. Any other width, such as 720, uses 16.
		switch (ScreenWidth) {
		case 1024:
			break;
		case 480:
			setSize(14);
			break;
		case 800:
			setSize(14);
			break;
		case 792:
			setSize(18);
			break;
		default:
			setSize(16);
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// NOTIFYSTATUS goes down here and up in onStop, so each visible period lowers it by one.
		// The broadcast tells local listeners that it has changed.
		Constant.NOTIFYSTATUS--;

		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("notification show action"));

		// Outside demo mode, a REGISTER value other than "1" sends the user to RegisterActivity.
		if (RegisterActivity.isdemo == false) {
			if (!FileUtils.getIniKey(Constant.REGISTER).equalsIgnoreCase("1")) {
				startActivity(new Intent(this, RegisterActivity.class));
				finish();
			}
		}
		
		// finish() does not end this method, so the text update and the exit-flag check still run
		// after a redirect.
		call_out_notice.setText(getString(R.string.starting));
		EhomeApplication mApp = (EhomeApplication) getApplication();

		// A set exit flag is used up once: it is cleared, then this screen finishes.
		if (mApp.isExit()) {
			mApp.setExit(false);
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// If EhomeActivity reports that it is running, this screen hands over to it and closes.
		if (EhomeActivity.isRun) {
			startActivity(new Intent(this, EhomeActivity.class));
			finish();
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// ControlService is started once the window is attached. Calling startService on a service
		// that is already running only delivers another start command.
		startService(new Intent(this, ControlService.class));

	}

	/**
	 * Applies one text size to every tile and the settings button.
	 */
	private void setSize(float size) {

		mZave.setTextSize(size);
		mMonitor.setTextSize(size);
		mSecurity.setTextSize(size);
		mSettings.setTextSize(size);
		mVisitorLog.setTextSize(size);
		btnCallExtension.setTextSize(size);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Records this class as Constant.ACTIVITYCLASS, then raises NOTIFYSTATUS to undo the
		// decrement made in onStart.
		Constant.ACTIVITYCLASS = getClass();
		Constant.NOTIFYSTATUS++;

		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("notification show action"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. Both go through LocalBroadcastManager, so only
		// broadcasts sent inside the process arrive.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				broadcastReceiver);
	}

	/**
	 * Handles the two actions added in registerReceiver. For "20480" the boolean extra "result",
	 * which defaults to false, must be true before anything happens.
	 */
	private class receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean dataFlag = intent.getBooleanExtra("result", false);
			String action = intent.getAction();
			if (action.equalsIgnoreCase("20480")) {
				if (dataFlag) {
					if ("1".equals(FileUtils.getIniKey(Constant.REGISTER))) {
						Log.i("Loading", "jump to EHome");
						startActivity(new Intent(EhomeLoadingActivity.this,
								EhomeActivity.class));
						finish();
					} else {
						Log.i("Loading", "check socket register...");
						TcpSendData.sendCheckSocketRegisterCmd();
					}
				}
			} else if (action.equals("com.renriro.killprocess")) {
				finish();
			}
		}
	}

	/**
	 * Creates the receiver and registers it locally for "20480" and "com.renriro.killprocess".
	 */
	private void registerReceiver() {
		broadcastReceiver = new receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("20480");
		filter.addAction("com.renriro.killprocess");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				broadcastReceiver, filter);
	}

	/**
	 * With REGISTER set to "1" this starts the TCP, notify and ring services; any other value
	 * stops ControlService instead.
	 */
	private void initConfig() {

		if ("1".equals(FileUtils.getIniKey(Constant.REGISTER))) {
			startService(new Intent(this, TcpAcceptData.class));
			startService(new Intent(this, NotifyService.class));
			startService(new Intent(this, RingService.class));
		} else {
			stopService(new Intent(this, ControlService.class));
		}
	}

	/**
	 * Back is always consumed by returning true and opens a confirm dialog. Every other key goes
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(EhomeLoadingActivity.this);
			builder.setTitle(getString(R.string.exit));
			builder.setMessage(getString(R.string.are_you_sure));

			builder.setPositiveButton(
					getString(R.string.card_reader_is_safemode_yes),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Lowers NOTIFYSTATUS, then cancels notifications by id: 0, 98765 and
							// several resource ids that are used as notification ids.
							Constant.NOTIFYSTATUS--;

							m_NotificationManager
									.cancel(0);
							m_NotificationManager
									.cancel(98765);
							m_NotificationManager
									.cancel(R.layout.change_camera_name);
							m_NotificationManager
									.cancel(R.drawable.activate_bg);
							m_NotificationManager
									.cancel(R.drawable.activate_on);
							m_NotificationManager
									.cancel(R.drawable.launcher_72);
							m_NotificationManager
									.cancel(R.drawable.zwave_controller_bg_ac);

							// In demo mode the isdemo key is cleared and REGISTER is reset to "0",
							// so the next launch starts unregistered.
							if (RegisterActivity.isdemo) {
								FileUtils.setIniKey("isdemo", "");
								FileUtils.setIniKey(Constant.REGISTER, "0");
							}
							// TcpAcceptData's two alarms are cancelled only if its AlarmManager
							// has been created.
							if (TcpAcceptData.mAlarmManager != null) {
								TcpAcceptData.mAlarmManager
										.cancel(TcpAcceptData.pIntentOf180s);
								TcpAcceptData.mAlarmManager
										.cancel(TcpAcceptData.pIntentOf25s);
							}
							// The services are stopped first, because killProcess ends the process
							// and nothing after it runs.
							stopService();
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					});
			builder.setNeutralButton(
					getString(R.string.card_reader_is_safemode_no),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Any IllegalArgumentException from dismiss is printed and ignored.
							try {
								dialog.dismiss();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					});
			builder.show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void stopService() {
		stopService(new Intent(this, ControlService.class));
		stopService(new Intent(this, TcpAcceptData.class));
		stopService(new Intent(this, NotifyService.class));
		stopService(new Intent(this, RingService.class));
	}

	@Override
	public void onClick(View v) {
		showToast(getString(R.string.have_not_registed), false);
	}

	/**
	 * If toast is showing, it is cancelled and toast2 shows the text; otherwise toast2 is
	 * cancelled and toast shows it. This way a new message replaces one that is on screen. long1
	 * picks LENGTH_LONG, and false picks LENGTH_SHORT.
	 */
	private void showToast(String text, boolean long1) {
		if (toast != null && toast.getView().isShown()) {
			toast.cancel();
			toast2.setText(text);
			if (long1) {
				toast2.setDuration(Toast.LENGTH_LONG);
			} else {
				toast2.setDuration(Toast.LENGTH_SHORT);
			}
			toast2.show();
		} else {
			toast2.cancel();
			if (toast != null) {
				toast.setText(text);
				if (long1) {
					toast.setDuration(Toast.LENGTH_LONG);
				} else {
					toast.setDuration(Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		}
	}

}
