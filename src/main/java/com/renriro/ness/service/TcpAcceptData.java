/*
 * Runs as a background Android service that keeps a private-protocol TCP or SSL session and a SIP
 * registration alive, reads framed packets from the socket, and reacts to connection, screen and
 * power-save changes. A reader thread blocks on the socket, splits the stream into packets that
 * each start with a 40-byte header, and hands each packet to TcpProcessAcceptedData.processData;
 * replies come back as local broadcasts, and mReceiver matches their actions to move registration
 * and keep-alive state forward. Two self-rescheduling chains drive the periodic work:
 * doNextPPKeepAlive for registering or keep-alives, and doNextNATKeepAlive for SIP NAT
 * keep-alives. Each chain uses a Timer normally and an AlarmManager alarm in power-save mode.
 * Timeouts run as delayed messages on a static background HandlerThread, toasts and notifications
 * go through the main-thread handler, and much of the state is static and shared through Constant
 * and TcpClient.
 */
package com.renriro.ness.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.ServiceBroadcastReceiver;
import com.renriro.ness.network.TcpClient;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.ui.TcpSendData;
import com.renriro.ness.ui.UpdateRegisterInfo;
import com.renriro.ness.upgrade.UpgradeReceiver;
import com.renriro.ness.utils.CommonUitls;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;
import com.obbefen.soho.ipphone.RegisterListener;
import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocket;

public class TcpAcceptData extends Service implements RegisterListener {
	private static final String TAG = "TcpAcceptData";
	/**
	 * What code for the main-thread handler, posted when the sip proxy port reply has not arrived
	 * within 6 s of the request.
	 */
	private static final int HANDLER_GET_PROXY_PORT_TIMEOUT = 4;
	/**
	 * Static so that the static lock helpers can reach it; it is created in onCreate, so
	 * acquireLock and releaseLock check it for null.
	 */
	private static PowerManager.WakeLock mPartialWakeLock;
	/**
	 * Input stream of the current socket; the reader thread replaces it on each pass and closes it
	 * when a read throws.
	 */
	private static InputStream socketIn;
	/**
	 * Reusable buffer for the fixed 40-byte packet header; only the reader thread writes it.
	 */
	private byte dataHeader[] = new byte[40];
	/**
	 * Delayed-message codes for delayMsgHandler; the timeout constants below are the delays they
	 * are posted with.
	 */
	private static final int MESSAGE_KEEPALIVE_TIMEOUT = 6;
	private static final int MESSAGE_SIP_REGISTER_TIMEOUT = 8;
	/**
	 * Keep-alives sent since the count was last cleared; MESSAGE_KEEPALIVE_TIMEOUT gives up once
	 * it has reached 2.
	 */
	public static byte keepAliveCount = 0;
	private static final int KEEPALIVE_TIMEOUT = 4 * 1000;
	private static final int SIP_REGISTER_TIMEOUT = 5 * 1000;
	public static final String PP_OFF_LINE = "private protocol offline";
	public static final String PP_ON_LINE = "private protocol online";
	/**
	 * Deduplicates PP_OFF_LINE and PP_ON_LINE: each transition is handled once, until the opposite
	 * broadcast arrives.
	 */
	boolean offLine = false;
	/**
	 * Boolean "result" extra of the last broadcast mReceiver received, false when the extra is
	 * absent.
	 */
	boolean dataFlag = false;
	private Toast toast = null;

	/**
	 * Broadcast PendingIntents fired by the power-save alarms; both are built in onCreate and are
	 * scheduled by doNextNATKeepAlive and doNextPPKeepAlive.
	 */
	public static PendingIntent pIntentOf25s = null;
	public static PendingIntent pIntentOf180s = null;
	public static AlarmManager mAlarmManager = null;
	/**
	 * 0 while no network is up; otherwise the last value of CommonUitls.getNetWorkType. Each
	 * connectivity change is compared against it.
	 */
	public static int curNetStatus = 0;
	/**
	 * Timers for the two keep-alive chains when power save is off; each doNext call cancels and
	 * replaces its timer, so at most one tick is pending per chain.
	 */
	public static Timer ppKeepAliveTimer = null;
	public static Timer sipKeepAliveTimer = null;
	/**
	 * Period of the NAT keep-alive chain, 60 000 ms; the register and keep-alive chain uses 180
	 * 000 ms.
	 */
	private final static int timeOf25 = 60 * 1000;
	private final static int timeOf180 = 180 * 1000;

	/**
	 * Register timeout codes: the first switches to the other server address, the second reports
	 * the failure.
	 */
	private final static int MESSAGE_REGISTER_TIMEOUT_TRY_AGAIN = 0x05;
	private final static int MESSAGE_REGISTER_TIMEOUT = 0x07;
	private static Handler delayMsgHandler;
	/**
	 * True until the first successful registration. While it is true, doNextPPKeepAlive uses a
	 * Timer even in power-save mode, and register timeouts retry at once unless the register
	 * button was clicked.
	 */
	private static boolean isFristStart = true;
	/**
	 * Counts consecutive register timeouts, starting at 1; it is reset after a register answer or
	 * after a slow retry is chosen.
	 */
	private static int registerFailedTryCnt = 1;

	/**
	 * Set while a register command awaits its answer or timeout, so that a keep-alive tick landing
	 * in between is skipped by doLaunchOf180s.
	 */
	private static boolean isRegisering = false;

	static {
		// A dedicated background looper keeps timeout handling off the main thread. Because it is
		// static, every service instance and the static keep-alive methods share it.
		HandlerThread thread = new HandlerThread("PPDelayMsgThread",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		delayMsgHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Fires SIP_REGISTER_TIMEOUT after a register command that got no answer. If the
				// intranet address was just tried and an internet address exists, the socket is
				// closed and the command is resent to the internet address, or the other way
				// round. With no other address, the failure is reported at once.
				case MESSAGE_REGISTER_TIMEOUT_TRY_AGAIN:
					if (!Constant.isRegistered) {
						if (TcpClient.serverIPAddress.equalsIgnoreCase(intranet)
								&& !internet.equalsIgnoreCase("")) {
							Log.d(TAG,
									"closeTcpSocket frist try intranet register time out ,then try internet");
							TcpClient.closeTcpSocket();
							TcpClient.serverIPAddress = internet;
							Log.i(TAG, "VDebug Try register again with internet "
									+ TcpClient.serverIPAddress);
							// This is the second and last chance: no further address switch
							// follows this timeout.
							delayMsgHandler.sendMessageDelayed(
									Message.obtain(delayMsgHandler,
											MESSAGE_REGISTER_TIMEOUT),
									SIP_REGISTER_TIMEOUT);
							TcpSendData.sendRegisterCmd(
									FileUtils
											.getIniKey(Constant.PHONENUM),
									FileUtils
											.getIniKey(Constant.REGISTERPASSWORD),
									RegisterActivity.getDeviceType(),
									Constant.SOFTWARE_VERSION);
							break;
						} else if (TcpClient.serverIPAddress
								.equalsIgnoreCase(internet)
								&& !intranet.equalsIgnoreCase("")) {
							Log.d(TAG,
									"closeTcpSocket frist try internet register time out ,then try intranet");
							TcpClient.closeTcpSocket();
							TcpClient.serverIPAddress = intranet;
							Log.i(TAG, "VDebug Try register again with intranet "
									+ TcpClient.serverIPAddress);
							delayMsgHandler.sendMessageDelayed(
									Message.obtain(delayMsgHandler,
											MESSAGE_REGISTER_TIMEOUT),
									SIP_REGISTER_TIMEOUT);
							TcpSendData.sendRegisterCmd(
									FileUtils
											.getIniKey(Constant.PHONENUM),
									FileUtils
											.getIniKey(Constant.REGISTERPASSWORD),
									RegisterActivity.getDeviceType(),
									Constant.SOFTWARE_VERSION);
							break;
						} else {// no other ip address to try, report the register timeout now
							Log.d(TAG,
									"You have not another ip to try again !!!");
							delayMsgHandler.sendEmptyMessage(MESSAGE_REGISTER_TIMEOUT);
							break;
						}
					}
					break;
				// Watchdog for keep-alive answers. Trace from keepAliveCount 0: doLaunchOf180s
				// sends one keep-alive and sets the count to 1. The first timeout sees 1, resends
				// and sets 2. The second timeout sees 2, closes the socket, broadcasts PP_OFF_LINE
				// and sets the next attempt a full 180 s out.
				case MESSAGE_KEEPALIVE_TIMEOUT:
					if (keepAliveCount < 2) {
						delayMsgHandler.sendMessageDelayed(
								Message.obtain(delayMsgHandler,
										MESSAGE_KEEPALIVE_TIMEOUT),
								KEEPALIVE_TIMEOUT);
						keepAliveCount++;
						TcpSendData.sendKeepAliveCmd();
					} else {// EGW has not keep alive 2 times,we think it's
							// something
							// exceptional
						Log.i(TAG,
								"EGW Has not response Keepalive 2 times,we think it's exception!!!");
						Log.d(TAG, "closeTcpSocket pp keep alive time out ");
						TcpClient.closeTcpSocket();
						LocalBroadcastManager
								.getInstance(Constant.ehomeContext)
								.sendBroadcast(
										new Intent(
												TcpAcceptData.PP_OFF_LINE));
						doNextPPKeepAlive(false);
						// This release only takes effect in power-save mode; see releaseLock.
						releaseLock(false);
					}
					break;
				// Final register failure: the user and local listeners are told, isRegisering is
				// cleared and the delay before the next try is chosen.
				case MESSAGE_REGISTER_TIMEOUT:
					if (!Constant.isRegistered) {
						Toast.makeText(
								Constant.ehomeContext,
								Constant.ehomeContext
										.getString(R.string.network_auto_try),
								Toast.LENGTH_SHORT).show();
						LocalBroadcastManager
								.getInstance(Constant.ehomeContext)
								.sendBroadcast(
										new Intent(
												Constant.ACTION_REGISTER_TIMEOUT));
						isRegisering = false;
						releaseLock(false);
						Log.d(TAG, "MESSAGE_REGISTER_TIMEOUT registerFailedTryCnt = " + registerFailedTryCnt + ", isFristStart = "+ isFristStart);
						// && binds tighter than ||, and the increment runs on every evaluation.
						// Trace with isFristStart false: a count of 1 fails the test, becomes 2,
						// and the next attempt starts at once. The next timeout passes 2 >= 2,
						// resets the count to 1 and waits 180 s. A clicked register button always
						// takes the 180 s path.
						if(registerFailedTryCnt++ >= 2 && !isFristStart || UpdateRegisterInfo.isRegisterClicked) {
							registerFailedTryCnt = 1;
							doNextPPKeepAlive(false);
						} else {
							doNextPPKeepAlive(true);
						}
					}
					break;
				// Set when a SIP re-register sent by doLaunchOf180s gets no state callback within
				// 5 s; onRegistrationStateChanged removes this message. The case falls into
				// default, which only breaks.
				case MESSAGE_SIP_REGISTER_TIMEOUT:
					Constant.isSipRegistered = false;
				default:
					break;
				}
			}
		};
	}
	Intent m_Intent;
	NotificationManager m_NotificationManager;
	PendingIntent m_PendingIntent;
	/**
	 * Handler created on the thread that builds the service, the main thread, for toasts,
	 * notifications and the proxy-port fallback. mReceiver sends it messages 1 and 2 on offline
	 * and online transitions.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// No proxy-port reply within 6 s: a fixed port is used and, if registration is
			// enabled, the keep-alive time query follows, just as after a real reply.
			case HANDLER_GET_PROXY_PORT_TIMEOUT:
				TcpProcessAcceptedData.sipProxyPort = 5060;
				
				if ("1".equals(FileUtils.getIniKey(Constant.REGISTER))) {
					TcpSendData.sendQueryKeepAliveTime((short) 364);
				}
				break;
			case 1:
				Intent offLineIntent = new Intent();
				offLineIntent.setAction("offLine");
				LocalBroadcastManager.getInstance(TcpAcceptData.this)
						.sendBroadcast(offLineIntent);
				LocalBroadcastManager.getInstance(TcpAcceptData.this)
						.sendBroadcast(
								new Intent(
										"com.tecomtech.EhomeActivity.hide"));
				hint(getString(R.string.app_name) + " "
						+ getString(R.string.offline_title));
				Notification notificationOffonline = new NotificationCompat.Builder(
						TcpAcceptData.this)
						.setContentTitle(getString(R.string.app_name))
						.setContentText(
								getString(R.string.app_name) + " "
										+ getString(R.string.offline_title))
						.setSmallIcon(R.drawable.ehome_offline)
						.setContentIntent(m_PendingIntent).build();
				notificationOffonline.defaults = Notification.DEFAULT_LIGHTS;
				notificationOffonline.flags |= Notification.FLAG_AUTO_CANCEL;
				// Clears the other notification ids the app posts before the offline one is shown.
				Constant.mNotificationManager.cancel(0);
				Constant.mNotificationManager
						.cancel(98765);
				Constant.mNotificationManager.cancel(R.drawable.activate_bg);
				Constant.mNotificationManager.cancel(R.drawable.activate_on);
				Constant.mNotificationManager.cancel(R.drawable.launcher_72);
				Constant.mNotificationManager
						.cancel(R.layout.change_camera_name);
				
				m_NotificationManager.notify(0, notificationOffonline);
				
				ObbefenCallManagerAgent.Instance().Unregister(0);
				Constant.isSipRegistered = false;
				break;
			// Online: restores the UI and removes the offline notification. When NOTIFYSTATUS is
			// 1, it posts a running notification that brings Constant.ACTIVITYCLASS to the front
			// with a single-top launch.
			case 2:
				LocalBroadcastManager.getInstance(TcpAcceptData.this)
						.sendBroadcast(
								new Intent(
										"com.tecomtech.EhomeActivity.show"));
				hint(getString(R.string.app_name) + " "
						+ getString(R.string.online_title));
				Intent onlineIntent = new Intent();
				onlineIntent.setAction("onLine");
				LocalBroadcastManager.getInstance(TcpAcceptData.this)
						.sendBroadcast(onlineIntent);
				EhomeActivity.isRun = true;
				m_NotificationManager.cancel(0);
				if (Constant.NOTIFYSTATUS == 1) {
					Intent mIntent = new Intent(TcpAcceptData.this,
							Constant.ACTIVITYCLASS);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent pIntent = PendingIntent.getActivity(
							TcpAcceptData.this, 0, mIntent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					Notification notification = new NotificationCompat.Builder(
							TcpAcceptData.this)
							.setContentTitle(getString(R.string.app_name))
							.setContentText(getString(R.string.start))
							.setSmallIcon(R.drawable.launcher_72)
							.setContentIntent(pIntent).build();
					// Posted under the same id that the offline path cancels, so the running and
					// offline notifications are not shown together.
					Constant.mNotificationManager.notify(
							R.layout.change_camera_name, notification);
				}
				break;
			default:

				break;
			}
		}
	};

	/**
	 * Order matters. The locks exist before acquireLock runs, and the alarm manager and both
	 * PendingIntents exist before any doNext call uses them. The receivers are registered before
	 * the reader thread starts. If registration was completed before (ini REGISTER is "1"), the
	 * register chain starts at once.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		mWifiManager = (WifiManager) Constant.ehomeContext
				.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock("Ehome");
		mPartialWakeLock = ((PowerManager) Constant.ehomeContext
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "Ehome");
		
		// Outside power-save mode the locks are forced on here. Since releaseLock(false) does
		// nothing in that mode, they stay held except while the screen is on.
		if(!CommonUitls.isPowerSaveOn()){
			acquireLock(true);
		}
		
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent intent25 = new Intent(this, ServiceBroadcastReceiver.class);
		intent25.setAction("timer_of_25s");
		// Both PendingIntents use request code 0 but have different actions, so they are two
		// distinct PendingIntents and can be cancelled separately.
		pIntentOf25s = PendingIntent.getBroadcast(this, 0, intent25, 0);

		Intent intent180 = new Intent(this, ServiceBroadcastReceiver.class);
		intent180.setAction("timer_of_180s");
		pIntentOf180s = PendingIntent.getBroadcast(this, 0, intent180, 0);

		registerMyReceiver();

		// Registers this service for SIP registration callbacks; onDestroy removes the listener.
		ObbefenCallManagerAgent.Instance().registerRAListener(this);

		m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		m_Intent = new Intent(this, RegisterActivity.class);
		// Target of the offline notification built in handler case 1.
		m_PendingIntent = PendingIntent.getActivity(this, 0, m_Intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Log.d(TAG, "onCreate() TcpAcceptData");

		// The reader thread waits for a socket itself, so it can start before any connection
		// exists.
		tcpAccpetDataThread.start();
		if ("1".equals(FileUtils.getIniKey(Constant.REGISTER))) {
			Log.d(TAG, "VDebug 1 == FileUtils.getIniKey(Constant.REGISTER)");
			doNextPPKeepAlive(true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The same mReceiver handles app-local and system broadcasts, so it is registered twice, and
	 * unRegisterMyReceiver must undo both registrations.
	 */
	private void registerMyReceiver() {
		// registUpgradeReceiver
		upgradeReceiver = new UpgradeReceiver();
		IntentFilter upgradeFilter = new IntentFilter();
		// ACK_MFCB_TO_CUI_SMP_UPGRADE_INFO
		upgradeFilter
				.addAction("-28659");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				upgradeReceiver, upgradeFilter);

		IntentFilter mIntentFilter = new IntentFilter();
		// ACK_IDP_TO_MFCB_REGISTER
		mIntentFilter
				.addAction("20480");
		mIntentFilter.addAction(PP_OFF_LINE);
		mIntentFilter.addAction(PP_ON_LINE);
		// ACK_IDP_TO_MFCB_SYNCHRONIZE_DEVICE
		mIntentFilter
				.addAction("20503");
		// sip proxy port ack
		mIntentFilter
				.addAction("20520");
		// ACK_CONSULT_KEEP_ALIVE_TIMEOUT
		mIntentFilter
				.addAction("20496");
		// keep alive ack
		mIntentFilter
				.addAction("20495");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				mIntentFilter);

		// regist screen ON OFF
		IntentFilter mIntentFilterScreenONOFF = new IntentFilter();
		mIntentFilterScreenONOFF
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mIntentFilterScreenONOFF.addAction(Intent.ACTION_SCREEN_ON);
		mIntentFilterScreenONOFF.addAction(Intent.ACTION_SCREEN_OFF);
		mIntentFilterScreenONOFF.addAction(Intent.ACTION_USER_PRESENT);
		// Connectivity and screen broadcasts are system-wide, so they need
		// Context.registerReceiver; LocalBroadcastManager would never deliver them.
		registerReceiver(mReceiver, mIntentFilterScreenONOFF);
	}

	private void unRegisterMyReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				upgradeReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

		unregisterReceiver(mReceiver);
	}

	BroadcastReceiver upgradeReceiver;
	/**
	 * Dispatches on the action. Connection transitions and screen events are checked first, then
	 * an else-if chain handles the register, synchronize, connectivity, proxy port, keep-alive
	 * time and keep-alive replies. Both registrations deliver on the main thread.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;

			// Read for every action, but only the register reply uses it.
			dataFlag = intent.getBooleanExtra("result", false);
			action = intent.getAction();
			Log.i(TAG, "BroadcastReceiver action = " + action);
			// PP_OFF_LINE comes from many paths, possibly repeatedly; offLine lets only the first
			// one show the offline UI and stop the NAT keep-alive alarm or timer.
			if (action.equals(PP_OFF_LINE) && !offLine) {
				offLine = true;
				Log.i(TAG, "======Receive PP_OFF_LINE:EHome Disonnected");

				Message offlineMsg = new Message();
				offlineMsg.what = 1;
				handler.sendMessage(offlineMsg);
				if(CommonUitls.isPowerSaveOn()){
					if(mAlarmManager != null){
						mAlarmManager.cancel(pIntentOf25s);
					}
				}else{
					if (sipKeepAliveTimer != null) {
						sipKeepAliveTimer.cancel();
						sipKeepAliveTimer = null;
					}
				}
			}

			// Reconnection restarts the NAT keep-alive chain that the offline branch stopped.
			if (action.equals(PP_ON_LINE) && offLine) {
				Log.i(TAG, "======Receive PP_ON_LINE:EHome Reconnected");
				Message onlineMsg = new Message();
				onlineMsg.what = 2;
				handler.sendMessage(onlineMsg);
				offLine = false;
				doNextNATKeepAlive(true);
			}
			
			// With the screen on the locks are let go; with it off they are taken again. This runs
			// in any mode, independent of the power-save check in acquireLock.
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				if (mPartialWakeLock.isHeld()){
					mPartialWakeLock.release();
				}
				if (mWifiLock.isHeld()) {
					mWifiLock.release();
				}
			}
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				if (!mPartialWakeLock.isHeld()) {
					mPartialWakeLock.acquire();
				}

				if (!mWifiLock.isHeld()) {
					mWifiLock.acquire();
				}
			}
			
			// Register reply, handled only while registration is enabled. Both register timeouts
			// are dropped, the failure count is reset and the next tick is set 180 s out. The
			// locks are released 1 s later on the delay thread.
			if (action
					.equals("20480")
					&& "1".equals(FileUtils.getIniKey(Constant.REGISTER))) {
				Log.d(TAG, "Receive ACK_IDP_TO_MFCB_REGISTER broadcast!!! isSuccuss = " + dataFlag);
				delayMsgHandler.removeMessages(MESSAGE_REGISTER_TIMEOUT_TRY_AGAIN);
				delayMsgHandler.removeMessages(MESSAGE_REGISTER_TIMEOUT);
				registerFailedTryCnt = 1;
				isRegisering = false;
				doNextPPKeepAlive(false);
				delayMsgHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						releaseLock(false);
					}}, 1 * 1000);
				// Success: TcpClient.serverReal becomes the current address and is saved as
				// CURRENT_IP, then PP_ON_LINE is broadcast and follow-up requests go out. The
				// proxy-port request is guarded by a 6 s fallback posted just before it.
				if (dataFlag) {
					isFristStart = false;
					Constant.isRegistered = true;
					TcpClient.serverIPAddress = TcpClient.serverReal;
					FileUtils.setIniKey(Constant.CURRENT_IP,
							TcpClient.serverIPAddress);
					LocalBroadcastManager.getInstance(Constant.ehomeContext)
							.sendBroadcast(new Intent(PP_ON_LINE));
					
					TcpSendData.sendKeepAliveCmd();
					TcpSendData.sendSynchronizeDeviceCmd();
					TcpSendData.sendQuerySmpUpgradeInfoCmd();
					handler.sendMessageDelayed(Message.obtain(handler, HANDLER_GET_PROXY_PORT_TIMEOUT), 
							   6 * 1000);
					TcpSendData.sendGetSipProxyPortCmd();
				} else {
					Log.d(TAG,
							"EGW Reponse Register Failed ,jump to Register Activity");
					FileUtils.setIniKey(Constant.REGISTER, "0");
					Intent it = new Intent();
					it.putExtra(Constant.KEY_OFFLINE_REASON,
							TcpProcessAcceptedData.registerFailReason);
					it.setClass(TcpAcceptData.this, RegisterActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				}
			} else if (action
					.equals("20503")) {
				Log.i(TAG,
						"get ACK_IDP_TO_MFCB_SYNCHRONIZE_DEVICE action");
				EhomeActivity.deviceType.clear();
				EhomeActivity.getIDP();
				EhomeActivity.getODP();
				EhomeActivity.getSMP();
				EhomeActivity.getIPP();
				
			} else if (action
					.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.i(TAG, "***********get 3g/wifi network change");
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo m3gNetInfo = mConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo mwifiNetInfo = mConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo activeNetInfo = mConnectivityManager
						.getActiveNetworkInfo();

				if (m3gNetInfo != null && m3gNetInfo.isConnected()) {
					Log.i(TAG, "NETWORK CHANGE: 3G is connected");
				}
				if (mwifiNetInfo != null && mwifiNetInfo.isConnected()) {
					Log.i(TAG, "NETWORK CHANGE: Wifi is connected");
				}

				if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
					Log.i(TAG, "NETWORK CHANGE: Current Network is down!!!");
					LocalBroadcastManager.getInstance(
							Constant.ehomeContext).sendBroadcast(new Intent(Constant.ACTION_NO_NETWORK));
					curNetStatus = 0;
					if(Constant.isRegistered){
						TcpClient.closeTcpSocket();
					}
					
				} else {// Connected
					Log.i(TAG, "NETWORK CHANGE: Current Network is "
							+ activeNetInfo.getTypeName());
					if (0 == curNetStatus
							&& !Constant.isRegistered) {
						Log.i(TAG,
								"NETWORK CHANGE: (NOT Network -> Network) || Currnet is not Registered, we need to try register");
						doNextPPKeepAlive(true);
					} 
					Log.d(TAG, "VDebug curNetStatus = " + curNetStatus + " has changed to " + CommonUitls.getNetWorkType(Constant.ehomeContext));
					if (curNetStatus > 0  && curNetStatus != CommonUitls.getNetWorkType(Constant.ehomeContext)){
						Log.d(TAG, "VDebug 3G -> Wifi or Wifi -> 3G we need to reregister");
						if (Constant.isRegistered) {
							Log.d(TAG, "Currently is registered ,No need to do anything! but S3 NEED TO Register");
							TcpClient.closeTcpSocket();
						} else {
							doNextPPKeepAlive(true);
						}
					} else if (curNetStatus == CommonUitls.getNetWorkType(Constant.ehomeContext) && !Constant.isRegistered) {
						doNextPPKeepAlive(true);
					}
					
					// Stored last, so that the comparisons above see the previous type.
					curNetStatus = CommonUitls.getNetWorkType(Constant.ehomeContext);
				}

			} else if (action
					.equalsIgnoreCase("20520")) {
				handler.removeMessages(HANDLER_GET_PROXY_PORT_TIMEOUT);
				Log.d(TAG, "TcpAcceptData Get Sip Proxy port ACK  success");
				if ("1".equals(FileUtils.getIniKey(Constant.REGISTER))){
					TcpSendData.sendQueryKeepAliveTime((short) 364);
				}
			} else if (action
					.equalsIgnoreCase("20496")) {
				Log.d(TAG, "******************get ACK_CONSULT_KEEP_ALIVE_TIMEOUT  success");
				Log.d(TAG, "*******RegisterActivity:--->get keepAliveTime="
									+ TcpProcessAcceptedData.keepAliveTime );
				RegisterActivity.sendKeepliveTime = TcpProcessAcceptedData.keepAliveTime / 2 - 2;
				Log.d(TAG, "*******RegisterActivity:--->set sendKeepliveTime="
						+ RegisterActivity.sendKeepliveTime);
				if ("1".equals(FileUtils.getIniKey(Constant.REGISTER))) {
					String user = FileUtils.getIniKey(Constant.PHONENUM);
					String pwd = FileUtils.getIniKey(Constant.REGISTERPASSWORD);
					String localIp = RegisterActivity.getLocalIpAddress();
					RegisterActivity.initCallConfig(user, pwd, TcpClient.serverRealIp,
							localIp, FileUtils.getIniKey(Constant.LOCALMACSTRING));
					// Any exception from the DND lookup or setup is only logged, so the call
					// configuration made above still stands.
					try {
						if (FileUtils.getIniKey("DND").equals("true")) {
							RegisterActivity.initCallConfigDND(true);
						} else {
							RegisterActivity.initCallConfigDND(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.i("Sip Register",
							"user=" + user
									+ " serverIp=" + TcpClient.serverIPAddress
									+ " localIp=" + localIp);
				}
			} else if(action.equalsIgnoreCase("20495")) {
				delayMsgHandler.removeMessages(MESSAGE_KEEPALIVE_TIMEOUT);
				doNextPPKeepAlive(false);
				delayMsgHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						releaseLock(false);
					}}, 1 * 1000);
			} else if(Intent.ACTION_SCREEN_ON.equals(action)){
				if (!Constant.isRegistered) {
					Log.d(TAG, "Currently is unregistered,and Screen is on register now!");
					doNextPPKeepAlive(true);
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				
			}
		}
	};

	/**
	 * Used only in onCreate, to create the Wi-Fi lock.
	 */
	private WifiManager mWifiManager = null;

	/**
	 * Static, like mPartialWakeLock, so that the static helpers and power-save switches can reach
	 * both locks.
	 */
	private static WifiManager.WifiLock mWifiLock = null;

	/**
	 * Server addresses loaded by doLaunchOf180s from the ini file; an empty string means that
	 * address is not set, which rules it out as a retry target in
	 * MESSAGE_REGISTER_TIMEOUT_TRY_AGAIN.
	 */
	private static String intranet = "";

	private static String internet = "";

	/**
	 * Takes both locks when power save is on or force is set. The isHeld checks keep each lock at
	 * a single count, so one release frees it.
	 */
	private static void acquireLock(boolean force) {
		if(CommonUitls.isPowerSaveOn() || force){
			if (mPartialWakeLock != null && !mPartialWakeLock.isHeld()) {
				mPartialWakeLock.acquire();
			}
	
			if (mWifiLock != null && !mWifiLock.isHeld()) {
				mWifiLock.acquire();
			}
		}
	}

	/**
	 * Counterpart of acquireLock: outside power save and without force it does nothing, which is
	 * why the locks taken in onCreate survive the delayed releases.
	 */
	private static void releaseLock(boolean force) {
		if(CommonUitls.isPowerSaveOn() || force){
			if (mPartialWakeLock != null && mPartialWakeLock.isHeld()) {
				mPartialWakeLock.release();
			}
	
			if (mWifiLock != null && mWifiLock.isHeld()) {
				mWifiLock.release();
			}
		}
	}

	/**
	 * Entering power save: both locks are dropped, the timers are cancelled and both chains
	 * restart at once. doNextNATKeepAlive and doNextPPKeepAlive choose alarms or timers from
	 * CommonUitls.isPowerSaveOn().
	 */
	public static void turnOnPowerSave(){
		Log.d(TAG, "turnOnPowerSave");
		releaseLock(true);
		if (sipKeepAliveTimer != null) {
			sipKeepAliveTimer.cancel();
			sipKeepAliveTimer = null;
		}
		doNextNATKeepAlive(true);
		if (ppKeepAliveTimer != null) {
			ppKeepAliveTimer.cancel();
			ppKeepAliveTimer = null;
		}
		doNextPPKeepAlive(true);
	}
	
	/**
	 * Leaving power save: the locks are forced on and both alarms are cancelled; the doNext calls
	 * then replace any pending timer and run each chain at once.
	 */
	public static void turnOffPowerSave(){
		Log.d(TAG, "turnOffPowerSave");
		acquireLock(true);
		if(mAlarmManager != null){
			mAlarmManager.cancel(pIntentOf25s);
			mAlarmManager.cancel(pIntentOf180s);
		}
		doNextNATKeepAlive(true);
		doNextPPKeepAlive(true);
	}
	
	/**
	 * One NAT keep-alive tick. Only when SIP is registered does it send and re-arm the chain,
	 * releasing the lock 1 s after the send. Otherwise nothing is scheduled, and the chain resumes
	 * only when doNextNATKeepAlive is called again, for example on PP_ON_LINE.
	 */
	public static void doLaunchOf25s() {
		if(Constant.isSipRegistered){
			acquireLock(false);
			ObbefenCallManagerAgent.Instance().UISendSIPNATKeepalive(0);
			doNextNATKeepAlive(false);
			delayMsgHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					releaseLock(false);
				}}, 1 * 1000);
		}
    }

    /**
     * One keep-alive tick, which does nothing while registration is disabled. While a register
     * attempt is pending, the tick is dropped and registerFailedTryCnt is lowered by one, which
     * offsets the increment the attempt's timeout will make. When unregistered it sends a register
     * command under a 5 s timeout; when registered it sends a keep-alive under a 4 s watchdog.
     */
    public synchronized static void doLaunchOf180s() {
    	if ("1".equals(FileUtils.getIniKey(Constant.REGISTER))) {
    		if (isRegisering) {
    			registerFailedTryCnt--;//ingore this instance,so  no time out;
    			Log.d(TAG, "Error Status,is Registering now,ingore this one registerFailedTryCnt = " + registerFailedTryCnt);
    		} else {
    			acquireLock(false);
	    		if (!Constant.isRegistered) {
	    			isRegisering = true;
	    			Log.i(TAG, "closeTcpSocket doLaunchOf180s Socket is not connected!!!");
					TcpClient.closeTcpSocket();
					LocalBroadcastManager
							.getInstance(Constant.ehomeContext)
							.sendBroadcast(
									new Intent(TcpAcceptData.PP_OFF_LINE));
				    // autoreconnect
				    if(CommonUitls.isNetWorkAvailable(Constant.ehomeContext)) {
				    	// When the network is available, the current addresses are reloaded from
				    	// the ini file on every register attempt.
				    	internet = FileUtils.getIniKey(Constant.KEY_INTERNET);
				    	intranet = FileUtils.getIniKey(Constant.KEY_INTRANET);
				    	// When both current addresses are empty, the saved older ones are restored
				    	// and written back, so later attempts find them directly.
				    	if (internet != null && internet.equals("") && intranet != null && intranet.equals("")){
				    		internet = FileUtils.getIniKey(Constant.KEY_INTERNET_OLD);
							FileUtils.setIniKey(Constant.KEY_INTERNET, internet);
				    		intranet = FileUtils.getIniKey(Constant.KEY_INTRANET_OLD);
							FileUtils.setIniKey(Constant.KEY_INTRANET, intranet);
				    	}
				    	String lastRegisteredIP = FileUtils.getIniKey(Constant.CURRENT_IP);
				    	String mask = CommonUitls.getNetWorkMask(Constant.ehomeContext);
				    	Log.i(TAG, "VDebug lastRegisteredIP is " + lastRegisteredIP);
				    	Log.i(TAG, "VDebug intranet is " + intranet);
				    	Log.i(TAG, "VDebug internet is " + internet);
				    	Log.i(TAG, "VDebug mask is  "+ mask);
				    	
				    	// An intranet address in the same segment as the local address under the
				    	// current mask is tried first. Otherwise the internet address is preferred
				    	// when set, and the intranet address is the last resort even outside the
				    	// segment.
				    	if (RegisterActivity.isSameNetworkSegment(intranet, RegisterActivity.getLocalIpAddress(), mask)){
				    		Log.i(TAG, "VDebug intranet and local ip in the same Network Segment,first use intranet to register");
				    		TcpClient.serverIPAddress = intranet;
				    	} else {
				    		if (!"".equals(internet)){
				    			Log.i(TAG, "VDebug intranet and local ip in the diffent Network Segment,first use internet to register");
				    			TcpClient.serverIPAddress = internet;
				    		} else {//if you cant connect to internet you must use intranet do that!!!
				    			Log.d(TAG, "VDebug intranet and local ip in the diffent Network Segment,but still use intranet to register");
				    			TcpClient.serverIPAddress = intranet;
				    		}
				    	}
				    	
			    		LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
			    				new Intent(Constant.ACTION_REGISTERING));
			    		// The try-again timeout is armed before sending, so that a fast reply can
			    		// still remove it in mReceiver.
			    		delayMsgHandler.sendMessageDelayed(
								Message.obtain(delayMsgHandler, MESSAGE_REGISTER_TIMEOUT_TRY_AGAIN),
								SIP_REGISTER_TIMEOUT);
				    	TcpSendData.sendRegisterCmd(FileUtils.getIniKey(Constant.PHONENUM),
								FileUtils.getIniKey(Constant.REGISTERPASSWORD),
									RegisterActivity.getDeviceType(), Constant.SOFTWARE_VERSION);
				    } else {
				    	// No network: this is reported, the attempt ends, and curNetStatus is
				    	// reset so that the next connectivity broadcast registers at once.
				    	LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
			    				new Intent(Constant.ACTION_NO_NETWORK));
				    	isRegisering = false;
						curNetStatus = 0;
						releaseLock(false);
				    }
		    	} else {
		    		// Registered: PP_ON_LINE is sent again, which mReceiver ignores unless offLine
		    		// is set, and a keep-alive goes out under the 4 s watchdog.
		    		LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
		    				new Intent(PP_ON_LINE));
					// keeplive or
					// "ACK_CONSULT_KEEP_ALIVE_TIMEOUT" time out then the
					// network is disconnected
					delayMsgHandler.sendMessageDelayed(
							Message.obtain(delayMsgHandler,
									MESSAGE_KEEPALIVE_TIMEOUT),
							KEEPALIVE_TIMEOUT);
					keepAliveCount++;
					TcpSendData.sendKeepAliveCmd();
		    	}
	    		
		    	// SIP is refreshed on each tick while the session is registered: it re-registers
		    	// under a 5 s timeout when SIP is already registered, and otherwise builds the
		    	// call configuration again.
		    	if(Constant.isSipRegistered&&Constant.isRegistered){
		    		delayMsgHandler.sendMessageDelayed(
		    				Message.obtain(delayMsgHandler,MESSAGE_SIP_REGISTER_TIMEOUT), SIP_REGISTER_TIMEOUT);
		    		ObbefenCallManagerAgent.Instance().UISendSIPRegister(0);
		    	} else if (Constant.isRegistered){
		    		RegisterActivity.initCallConfig(FileUtils
							.getIniKey(Constant.PHONENUM), FileUtils
							.getIniKey(Constant.REGISTERPASSWORD),
							TcpClient.serverRealIp, RegisterActivity
									.getLocalIpAddress(), FileUtils
									.getIniKey(Constant.LOCALMACSTRING));
		    	}
			}
        } 
    }

    /**
     * @param rightNow 是否立即执行，默认为3分钟后执行
     */
	public static synchronized void doNextPPKeepAlive(boolean rightNow){
		// Schedules the next tick now or 180 s out. In power-save mode after the first start, it
		// sets a wake-up alarm for pIntentOf180s: set before API 19, setExact from API 19,
		// setAlarmClock from API 23. Setting the same PendingIntent replaces the earlier alarm,
		// and with mAlarmManager null nothing is scheduled. In every other case it uses a Timer.
		if(CommonUitls.isPowerSaveOn() && !isFristStart){
			if(mAlarmManager != null){
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
						Log.d(TAG, "It is >= android4.4 use setExact to do keepalive ");
						mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, rightNow?System.currentTimeMillis():(System.currentTimeMillis() + timeOf180), pIntentOf180s);
					}else{
						Log.d(TAG, "It is < android4.4 use set to do keepalive ");
						mAlarmManager.set(AlarmManager.RTC_WAKEUP, rightNow?System.currentTimeMillis():(System.currentTimeMillis() + timeOf180), pIntentOf180s);
					}
				}else{
					Log.d(TAG, "It is >= android6.0 use setAlarmClock to do keepalive ");
					AlarmManager.AlarmClockInfo acinfo = new AlarmManager.AlarmClockInfo(rightNow?System.currentTimeMillis():(System.currentTimeMillis() + timeOf180), null);
					mAlarmManager.setAlarmClock(acinfo, pIntentOf180s);
				}
			}
		}else{
			if (ppKeepAliveTimer != null) {
				ppKeepAliveTimer.cancel();
				ppKeepAliveTimer = null;
			}
			// Cancelling the old Timer first ends its thread and leaves a single pending tick; the
			// task calls doLaunchOf180s.
			ppKeepAliveTimer = new Timer();
			ppKeepAliveTimer.schedule(new PPKeepAliveTask(), rightNow?0:timeOf180);
		}
	}
	
	/**
	 * Same scheduling for the NAT chain, using pIntentOf25s and a 60 s delay; unlike
	 * doNextPPKeepAlive, it ignores isFristStart.
	 */
	public static synchronized void doNextNATKeepAlive(boolean rightNow){
    	if(CommonUitls.isPowerSaveOn()){
			if(mAlarmManager != null){
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
						Log.d(TAG, "It is >= android4.4 use setExact to do nat keepalive ");
						mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, rightNow?System.currentTimeMillis():(System.currentTimeMillis() + timeOf25), pIntentOf25s);
					}else{
						Log.d(TAG, "It is < android4.4 use set to do nat keepalive ");
						mAlarmManager.set(AlarmManager.RTC_WAKEUP, rightNow?System.currentTimeMillis():(System.currentTimeMillis() + timeOf25), pIntentOf25s);
					}
					// use Alarm do next keep alive
				}else{
					Log.d(TAG, "It is >= android6.0 use setAlarmClock to do nat keepalive ");
					AlarmManager.AlarmClockInfo acinfo = new AlarmManager.AlarmClockInfo(rightNow?System.currentTimeMillis():(System.currentTimeMillis() + timeOf25), null);
					mAlarmManager.setAlarmClock(acinfo, pIntentOf25s);
				}
			}
		}else{
			if (sipKeepAliveTimer != null) {
				sipKeepAliveTimer.cancel();
				sipKeepAliveTimer = null;
			}
			sipKeepAliveTimer = new Timer();
			sipKeepAliveTimer.schedule(new SIPKeepAliveTask(), rightNow?0:timeOf25);
		}
	}
	
	/**
	 * Adds nothing to the default; all setup happens in onCreate.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	/**
	 * SIP registration callback: any state cancels the 5 s timeout set by doLaunchOf180s; state 1
	 * counts as registered and every other value as not.
	 */
	@Override
	public void onRegistrationStateChanged(int line, int regId,
			int registrationState) {
		delayMsgHandler.removeMessages(MESSAGE_SIP_REGISTER_TIMEOUT);
		if (1 == registrationState) {
			Log.d(TAG,
					"SIP register success");
			Constant.isSipRegistered = true;
		} else {
			Log.d(TAG,
					"SIP register failed");
			Constant.isSipRegistered = false;
		}
	}

	/**
	 * Tear-down: the locks are forced off and the receivers and SIP listener are removed, with a
	 * failure there only logged. The reader thread is then stopped and joined, and the timers and
	 * both alarms are cancelled. mAlarmManager is set in onCreate, so it is non-null here.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "TcpAcceptData Destory");
		releaseLock(true);
		try {
			unRegisterMyReceiver();
			ObbefenCallManagerAgent.Instance().unregisterRAListener(
					TcpAcceptData.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
		// 退出线程
		tcpAccpetDataThread.exit();
		// The keep-alive chains end with the service; a new one starts them again
		if (ppKeepAliveTimer != null) {
			ppKeepAliveTimer.cancel();
			ppKeepAliveTimer = null;
		}
		if (sipKeepAliveTimer != null) {
			sipKeepAliveTimer.cancel();
			sipKeepAliveTimer = null;
		}
		mAlarmManager.cancel(pIntentOf25s);
		mAlarmManager.cancel(pIntentOf180s);
		Log.d(TAG, "Destroy Tcp accept data service");

	}

	/**
	 * Cancels the previous toast before showing the new one, so rapid online and offline changes
	 * do not queue up toasts.
	 */
	public void hint(String str) {

		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(TcpAcceptData.this, str, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Reader loop: waits for a connected socket, reads one packet per pass and processes it. On
	 * any failure it closes the socket and, while running with registration enabled, broadcasts
	 * PP_OFF_LINE and reconnects at once.
	 */
	class TcpAcceptDataThread extends Thread {
		/**
		 * volatile because exit() writes it from another thread.
		 */
		private volatile boolean isRun = true;

		@Override
		public void run() {
			while (isRun) {
				// An interrupt also ends the loop; interrupted() clears the flag as it reads it.
				if (Thread.interrupted()) {
					break;
				}

				try {
					if (TcpClient.getSSLSwitchStatus()) {
						// Polls every millisecond until TcpClient reports a usable socket, and
						// leaves early once exit() clears isRun.
						while (isRun && !TcpClient.testSocketStatus()) {
							Thread.sleep(1);
						}
						if (!isRun) {
							break;
						}
						// A new stream is fetched on each pass, so a socket replaced by a
						// reconnect is picked up.
						SSLSocket socket = TcpClient.getSSLSocket();
						socketIn = socket.getInputStream();

					} else {
						while (isRun && !TcpClient.testSocketStatus()) {
							Thread.sleep(1);
						}
						if (!isRun) {
							break;
						}
						Socket mSocket = TcpClient.getTcpSocket();
						socketIn = mSocket.getInputStream();
					}

					// The header may arrive in several reads; anything short of 40 bytes before the
					// end of the stream is handled as a broken connection below.
					int ret = 0, got = 0;
					while (ret < 40 && (got = socketIn.read(dataHeader, ret, 40 - ret)) != -1) {
						ret += got;
					}
					Log.d(TAG, "TcpAcceptDataThread Read Packet Head ret = "
							+ ret);
					// Worked example: header bytes 36 to 39 = 00 00 01 00 give a body of 256
					// bytes, so the packet is 296 bytes; bytes 0 and 1 = 00 03 give version 3.
					if (ret == 40) {
						// get java's signed variable,so byte convert to unsigned
						// and short means unsigned 2 bytes short
						int tempPacketLength = ((dataHeader[36] << 24) & 0xFF000000)
								| ((dataHeader[37] << 16) & 0x00FF0000)
								| ((dataHeader[38] << 8) & 0x0000FF00)
								| (dataHeader[39] & 0x000000FF);
						// Adding the header length can wrap: a field of 0x7FFFFFF0 becomes
						// negative and fails the > 0 test below, as does any field with its top
						// bit set.
						tempPacketLength += 40;
						short tempProtocolVersion = (short) (((dataHeader[0] << 8) & 0xFF00) | (dataHeader[1] & 0xFF));
						// Only version 3 headers with a positive total are read further; any other
						// header ends the pass after its 40 bytes.
						if (tempPacketLength > 0
								&& tempProtocolVersion == 3) {
							int bodyLength = tempPacketLength - 40;
							// grow the packet buffer only as data actually arrives
							ByteArrayOutputStream pktStream = new ByteArrayOutputStream(
									Math.min(tempPacketLength, 40 + 4096));
							// Reads go through a 4 KB chunk, each capped at the bytes still owed,
							// so no read takes bytes of the next packet.
							byte[] chunk = new byte[4096];
							int len = 0;
							Log.d(TAG,
									"TcpAcceptDataThread PacketLength = "
											+ tempPacketLength);
							pktStream.write(dataHeader, 0, 40);
							int result = 0;
							// A zero-length body still runs one pass: a read of length 0 returns
							// 0, len stays 0 and the loop ends. Otherwise the loop ends when the
							// body is complete or the stream ends, which leaves result at -1.
							do {
								result = socketIn.read(chunk, 0,
										Math.min(chunk.length, bodyLength - len));
								if(result != -1) {
									pktStream.write(chunk, 0, result);
									len += result;
								}
							} while ((bodyLength - len) > 0 && result != -1);
							Log.d(TAG,
									"TcpAcceptDataThread read pakect data length = "
											+ len);
							Log.d(TAG,
									"TcpAcceptDataThread read pakect data result = "
											+ result);
							// The stream ended mid-body: the partial packet is dropped, the socket
							// is closed and reconnection is scheduled at once.
							if (result == -1) {
								Log.d(TAG, "closeTcpSocket Read data ret == -1");
								TcpClient.closeTcpSocket();
								LocalBroadcastManager
										.getInstance(Constant.ehomeContext)
										.sendBroadcast(
												new Intent(
														TcpAcceptData.PP_OFF_LINE));
								doNextPPKeepAlive(true);
							} else{
								// The whole packet, header included, is processed on this thread,
								// so the next read waits until processData returns.
								byte[] pkt = pktStream.toByteArray();
								TcpProcessAcceptedData.processData(pkt,
										TcpAcceptData.this);
							}
						}
					} else {// ret = -1 or other error.
						Log.d(TAG, "closeTcpSocket Read head ret != 40");
						TcpClient.closeTcpSocket();
						// The end of stream that exit() causes is no lost connection either.
						if (isRun && "1".equals(FileUtils.getIniKey(Constant.REGISTER))) {
							LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
				    				new Intent(TcpAcceptData.PP_OFF_LINE));
							doNextPPKeepAlive(true);
						}
					}
				} catch (Exception e) {
					// Any exception, including one from a socket closed under a blocking read,
					// lands here; the stream and socket are closed before the next pass waits for
					// a new connection.
					e.printStackTrace();
					Log.e(TAG, "TcpAcceptDataThread have something exception");
					try {
						if (socketIn != null) {
							socketIn.close();
						}

						Log.d(TAG, "closeTcpSocket Read Thread Exception");
						TcpClient.closeTcpSocket();
					} catch (IOException ee) {
						Log.e(TAG,
								"TcpAcceptDataThread Close Tcp input stream error.");
						ee.printStackTrace();
					}
					// A socket closed by exit() is no lost connection: nothing reconnects.
					if (isRun && "1".equals(FileUtils.getIniKey(Constant.REGISTER))) {
						LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
			    				new Intent(TcpAcceptData.PP_OFF_LINE));
						doNextPPKeepAlive(true);
					}
				}

			}
		}

		/**
		 * 退出线程的run操作
		 */
		public void exit() {
			// The flag is cleared before the socket is closed, so that the read the close ends
			// schedules no reconnect; join waits for the thread to return.
			isRun = false;
			Log.d(TAG, "closeTcpSocket TcpAcceptData Destory");
			TcpClient.closeTcpSocket();
			try {
				// Blocks the caller, onDestroy on the main thread, until run() returns; closing
				// the socket above ends a blocking read, so the wait is short.
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e(TAG, "TcpAcceptDataThread join exception");
			}
			Log.d(TAG, "TcpAcceptDataThread exit!");
		}

	}
	/**
	 * Created with the service instance and started in onCreate; a Thread can be started only
	 * once, so each service instance gets its own.
	 */
	TcpAcceptDataThread tcpAccpetDataThread = new TcpAcceptDataThread();
	
	/**
	 * Runs on ppKeepAliveTimer's thread, one tick per schedule, since doNextPPKeepAlive schedules
	 * it once.
	 */
	public static class PPKeepAliveTask extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "PPKeepAliveTask RUN");
			doLaunchOf180s();
		}
	}

	/**
	 * Counterpart for sipKeepAliveTimer, running one NAT keep-alive tick.
	 */
	public static class SIPKeepAliveTask extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "SIPKeepAliveTask RUN");
			doLaunchOf25s();
		}
	}
}
