/*
 * An Android call screen for a door station: it shows the caller's pictures, carries the voice
 * call and sends door-open commands. showImg starts three threads that read numbered JPEG frames
 * from the server over TCP into the shared sorted map picMap, and one display thread that drains
 * that map in sequence order and paces frames onto guestimg. Call progress arrives through the
 * TcCallManagerListener callbacks. Door replies and status arrive as local broadcasts handled in
 * onCreate's receiver. The static flag enableThread ties the threads to the call: showImg sets it,
 * and onCallIdle and onDestroy clear it so each loop ends.
 */
package com.renriro.ness.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.adapter.EhomeDialog;
import com.renriro.ness.network.TcpClient;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.service.NotifyService;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.DataConversion;
import com.renriro.ness.utils.FileUtils;
import com.renriro.ness.utils.PhoneUtils;
import com.obbefen.soho.ipphone.InCallScreen;
import com.obbefen.soho.ipphone.TcCallManagerListener;
import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * The activity adds itself as a call manager listener in onCreate and removes itself in onDestroy;
 * the callbacks that touch views route that work through runOnUiThread.
 */
public class Monitor_homegate extends Activity implements TcCallManagerListener {

	/**
	 * Values of the "reason" extra on ACTION_CLOSE_SYSTEM_DIALOGS; the receiver compares against
	 * the home-key and recent-apps values.
	 */
	static final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
	static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private static final String TAG = "Monitor_homegate";
	/**
	 * Picture-stream ports. setWanPort picks 49008 for numbers starting with "B"; for a matching
	 * door entry it picks 49004 when that entry's type byte is 1 and 49006 otherwise.
	 */
	private static final int wan_port_bop = 49008;
	private static final int wan_port_odp1 = 49004;
	private static final int wan_port_odp2 = 49006;

	/**
	 * Static, so it outlives a single instance. It is true while a "B" caller's door button waits
	 * for its second, confirming press, and is cleared by that press, the snapshot and hand-free
	 * paths, the back key, the headset hook and door status updates.
	 */
	public static boolean secondTimes = false;
	/**
	 * Set by the receiver when the home key closes the system dialogs; onResume clears it and
	 * posts message 1000 half a second later.
	 */
	static boolean isHomePressed = false;
	/**
	 * monitorBackDoor clears it. onCallConnect then mutes the microphone once, when this is false
	 * and outcallfirstMute is true, and sets it back to true so the mute is not repeated.
	 */
	public static boolean firstMute = true;
	public static boolean isRunning = false;

	private SensorManager mSensorManager;

	private TextView txtShowCallNumber;

	private ImageView mLogo, guestimg, preview;
	private Button btn_SnapShot, btn_GoHome;
    /**
     * Copied from TcpProcessAcceptedData.doorStatus at Monitor.doorIndex; 0x2 is drawn as a closed
     * door and 0x1 as an open one, and other values leave the button as it is.
     */
    byte doorStatus;
	Button monitor_homegate_btn03, monitor_homegate_btn04,
			monitor_homegate_btn05, monitor_homegate_btn06;
	String[] odpNumber = new String[2];
	AudioManager am;
	private Button mHandFree;
	/**
	 * Loop guard shared by the three receive threads and the display thread; each loop checks it
	 * once per pass, so clearing it stops them after their current read or sleep.
	 */
	private boolean enableThread;
	private final int KEY_GUARD_DELAY = 1000;
	/**
	 * Starts at the first door port. In the non-demo path setWanPort replaces it before onCreate
	 * uses it to choose which door to query.
	 */
	private int wan_port = wan_port_odp1;
	boolean ringbellMuted = false;
	boolean micMuted = false;
	boolean doorOpened = false;
	/**
	 * Filled by the receive threads and drained by the display thread; the synchronized wrapper
	 * covers single calls, and the TreeMap ordering lets firstKey return the lowest pending
	 * sequence number.
	 */
	private SortedMap<Integer, byte[]> picMap = Collections
			.synchronizedSortedMap(new TreeMap<Integer, byte[]>());
	/**
	 * Sequence number last taken by the display thread; receive threads drop frames whose number
	 * is not above it, so late frames are never shown out of order.
	 */
	private int showingPicSeq;
	/**
	 * Time of the last saved frame; the receive loop saves another only when more than 1000 ms
	 * have passed since this.
	 */
	private long startStoreTime;
	/**
	 * Counts frames saved for the current snapshot; it is reset to 0 on a snapshot press and
	 * saving stops at 5.
	 */
	private byte storedPhotoNum;
	DisplayMetrics dm;
	final int WIDTH480 = 96;
	final int WIDTH792 = 160;
	final int WIDTH800 = 160;
	final int WIDTH1024 = 204;
	int pixWidth = 0;
	int netCamWidth = 0;
	boolean is1024 = false;
	ProgressDialog m_pDialog;
	String callNum = "";
	public boolean outcallfirstMute = false;
	public boolean incomfirst = false;
	public boolean incomfirst_mute = false;
	boolean dataFlag = false;
	boolean callAnswered = false;
	private String openDoorPassword = "";
	private boolean ifNeedCheck = true;
	private boolean ifCheckBoxChecked = false;
	private boolean ifNewGuest = false;
	private String call_number ="";
	private Button currentModel;
	/**
	 * Vertical offset for the packet-loss popup, set in onCreate from EhomeActivity.pixHeight.
	 */
	private int popHeight = 0;
	private boolean isConnected = false;
	private boolean isICMCall = false;
	public Button monitor_homegate_btn01;
	public Button monitor_homegate_btn02;
	Button monitor_homegate_btn07;
	Chronometer countTime;
	TextView showconnecting;
	private TextView showVol;
	PopupWindow popWin;
	View layout;
	private IntentFilter mIntentFilter;
	Handler myHandler;

	/**
	 * Starts true and storedPhotoNum starts at 0, so the first five frames arriving more than a
	 * second apart are saved without any button press; onStart turns it off when storage is short.
	 */
	private boolean isSnapshot = true;
	BroadcastReceiver mReceiver;

	/**
	 * Built with the activity on the main thread, so it runs on the main looper; background
	 * threads, the TimerTask and the call callbacks post message codes here to change views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Asks the media scanner to pick up saved photos by broadcasting a mounted event for
			// external storage, only on API levels below 17; any failure is ignored. onDestroy
			// sends this code.
			case 456:
				// Ask the gallery to rescan the SD card
				if (Integer.valueOf(Build.VERSION.SDK) < 17) {
					try {
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://"
										+ Environment
												.getExternalStorageDirectory())));
					} catch (Exception e) {
					}
				}
				break;
			// 122 reports that no external storage is mounted, and 123 that there is too little
			// free space.
			case 122:
				hint(getString(R.string.sdcard_not_find));
				break;
			case 123:
				hint(getString(R.string.sdcard_is_full));
				break;
			case 10:
				preview.setVisibility(View.INVISIBLE);
				break;
			// Makes the door button usable again and marks the door closed.
			case 2:
				monitor_homegate_btn01.setClickable(true);
				doorOpened = false;
				break;
			// Re-enables the door buttons only if the most recent broadcast reported success;
			// dataFlag holds whatever result extra the receiver saw last.
			case 3:
				if (dataFlag) {
					monitor_homegate_btn01.setClickable(true);
					monitor_homegate_btn02.setEnabled(true);
				}
				// falls through to hide the connecting text

			case 4:
				showconnecting.setVisibility(View.GONE);
				break;
			// Posted by TimeOut about six seconds after an open command; when the door-opened
			// reply comes first, the receiver removes it with removeMessages(-1).
			case -1:
				update();
				break;
    		// Posted by onResume after the home key; both branches only log.
    		case 1000:
    				if(isHomePressed == false){
    					Log.i(TAG, "setType(WindowManager.LayoutParams.TYPE_KEYGUARD)==== ");
    					break;
    				}else{
    					Log.i(TAG, "cann't setType(WindowManager.LayoutParams.TYPE_KEYGUARD)==== ");
    				}
                	break;
            // Sent after a successful door open. If the call is still ringing it is answered, then
            // a second later it is hung up if it reached the connected state, so opening the door
            // also ends a waiting call.
            case 789:
                if(ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_RINGING){            	
                	
                	NotifyService.acceptCall();
                	System.out.println("**************Monitor_homegate:-->opendoor:acceptCall()");
                	callAnswered = true;
                	
    				new Thread() {
    					public void run() {
    						SystemClock.sleep(1000);
    						if (ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_CONNECT) {
    							System.out.println("**************Monitor_homegate:-->opendoor:hangup()");
    							hangup();
    						}else{
    							System.out.println("**************Monitor_homegate:-->opendoor:current state=" + ObbefenCallManagerAgent.Instance().getState());
    						}
    					}
    				}.start();
                }
                break;
            // Demo-mode timeout scheduled 60 s after onCreate.
            case 11:
                finish();
                System.out.println("****************Shine********Monitor_homegate******Time out finish.....");
                break;
            // 1111 shows the bad-connection popup centred at popHeight and 1112 hides it; both
            // come from onReportVoicePacketLossInfo.
            case 1111:
                if (popWin != null) {
                    popWin.showAtLocation(layout, Gravity.CENTER_HORIZONTAL, 0, popHeight);
                }
                break;
                
			case 1112:
                if (popWin != null) {
                    popWin.dismiss();
                }
                break;
			}
		}
	};

	public Monitor_homegate() {
		super();
	}
	/**
	 * Reads both door numbers from TcpProcessAcceptedData; a conversion failure leaves the nulls
	 * set first, and then monitorBackDoor picks which one to call.
	 */
	public void initHomegate() {
		try {
			odpNumber[0] = null;
			odpNumber[1] = null;
			odpNumber[0] = DataConversion.UTF8ByteToString(
					TcpProcessAcceptedData.ODPNumber[0], 0);
			odpNumber[1] = DataConversion.UTF8ByteToString(
					TcpProcessAcceptedData.ODPNumber[1], 0);
		} catch (Exception e) {
		}

		monitorBackDoor();

	}

	/**
	 * Chooses the door to call. With one door, index 0 and the first number are used whatever the
	 * type. With two, if the first entry's type is 0x2, index 0 is used; if it is 0x1, index 1 is
	 * used with the second entry's type and number. Any other type leaves doorIndex and callNum
	 * unchanged.
	 */
	public void monitorBackDoor() {
		Monitor.IDPcallODP = true;
		firstMute = false;
		Monitor.doorType = TcpProcessAcceptedData.ODPType[0];
		Monitor.currentODPId = 0x2;
		if (TcpProcessAcceptedData.ODPNum == 1) {
			Monitor.doorIndex = 0;
			callNum = odpNumber[0];
		} else if (TcpProcessAcceptedData.ODPNum == 2) {
			if (Monitor.doorType == 0x2) {
				Monitor.doorIndex = 0;
				Log.i("key", "b-d2: currentODPId=" + Monitor.currentODPId);
				callNum = odpNumber[0];

			} else if (Monitor.doorType == 0x1) {
				Monitor.doorIndex = 1;
				Monitor.doorType = TcpProcessAcceptedData.ODPType[1];
				Log.i("key", "b-d1:currentODPId=" + Monitor.currentODPId);
				callNum = odpNumber[1];
			}
			
		}
		System.out.println("**********shine***********Monitor:-----get callee ODP number----->monitorBackDoor");
		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A Chime value of "0" mutes the music stream and "1" unmutes it; any other value leaves
		// the stream as it is.
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		String ChimeKey = FileUtils.getIniKey("Chime");
		if (ChimeKey.equals("0")) {
			am.setStreamMute(AudioManager.STREAM_MUSIC, true);
		} else if (ChimeKey.equals("1")) {
			am.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
		
		System.out.println("**********shine***********Monitor_homegate....onCreate");

		// Loads the door numbers and names on a worker thread; onStart later compares the call
		// number against Monitor.FrontDoorcallNum and BackDoorcallNum.
		new Thread() {
			@Override
			public void run() {
				Monitor.getDoorCallNumber();
				Monitor.getBackDoorCallNumber();
				Monitor.getFrontDoorCallNumber();
				Monitor.getDefaultName();
			}
		}.start();
		// Closing the system dialogs first keeps the notification shade or recent-apps list from
		// covering the call screen.
		sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		ObbefenCallManagerAgent.Instance().addUAListener(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Android requires window features to be requested before setContentView, so this has to
		// stay above the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Only at 1024 pixels wide is currentModel found, and only then does the receiver call
		// setCurrentMode, which uses it.
		if (dm.widthPixels == 1024) {
			is1024 = true;
			Log.i("tst", "It is 10' IDP");
		}
		setContentView(R.layout.monitor_homegate);
		if(dm.widthPixels == 1024){
			currentModel = (Button)findViewById(R.id.home_outsecurity);
		}
        // Known heights get fixed offsets (480 gives 200, 720 and 752 give 300); any other height
        // uses two fifths, for example 600 gives 240.
        switch(EhomeActivity.pixHeight){
        case 480:
            popHeight = 200;
            break;
        case 720:
            popHeight = 300;
            break;
        case 752:
            popHeight = 300;
            break;
        default:
            popHeight = EhomeActivity.pixHeight*2/5;
            break;
        }
		
		guestimg = (ImageView) findViewById(R.id.guestphoto);
		guestimg.setVisibility(View.INVISIBLE);
		showVol = (TextView) findViewById(R.id.tv_show_vol);
		// The popup is not touchable, so it shows over the picture without taking taps from the
		// buttons below it.
		layout = getLayoutInflater().inflate(R.layout.toast, null);
        popWin = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popWin.setTouchable(false);
        // Demo mode skips the picture stream and closes after a minute. Otherwise showImg runs
        // here, which also sets wan_port before the door query further down reads it.
        if(RegisterActivity.isdemo){
        	handler.sendMessageDelayed(Message.obtain(handler, 11), 60000);
        }else{
        	System.out.println("***********MonitorHomegate:----->begin showImg-->this is Run=" + isRunning);
        	showImg();
        }
		btn_SnapShot = (Button) findViewById(R.id.monitor_homegate_btn_snapshot);
		btn_SnapShot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a "B" confirmation is pending, a press cancels it and restores the door
				// icon. Otherwise it resets the save counter and timestamp so the receive threads
				// store up to five new frames, provided more than 4096 KB is free.
				if (secondTimes) {
					monitor_homegate_btn01.setBackgroundResource(R.drawable.door);
					secondTimes = false;
				} else {
					if (iSExternalStorageAvailable()) {
						if (isEnough(4096)) {
							hint(getString(R.string.capture_photo));
							storedPhotoNum = 0;
							isSnapshot = true;
							startStoreTime = System.currentTimeMillis();
						} else {
							isSnapshot = false;
							handler.sendEmptyMessage(123);
						}
					} else {
						handler.sendEmptyMessage(122);
					}
                    // Disables the button for 2.2 s; the re-enable is posted back to the view
                    // because only the UI thread may change it.
                    btn_SnapShot.setEnabled(false);
					new Thread() {
						public void run() {
							try {
								Thread.sleep(2200);
								btn_SnapShot.post(new Runnable() {
									public void run() {
                                        btn_SnapShot.setEnabled(true);
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		});
		btn_GoHome = (Button) findViewById(R.id.monitor_homegate_btn_go_home);
		btn_GoHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In demo mode finish runs, but the code still goes on to the state check and
				// starts EhomeActivity.
				if(RegisterActivity.isdemo){
					finish();
				}
				if (ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_IDLE) {
					finish();
					System.out.println("*************btn_GoHome:Action--->finish()");
				}else{
					hangup();
					System.out.println("*************btn_GoHome:Action--->hangup()");
				}
				startActivity(new Intent(Monitor_homegate.this, EhomeActivity.class));
				
			}
		});
		// This button has two roles. Before the call connects it saves snapshots and the display
		// thread enables it once a non-empty frame arrives; after onCallConnect sets isConnected
		// it toggles the speakerphone.
		mHandFree = (Button) findViewById(R.id.monitor_homegate_handfree);
		mHandFree.setText("");
		
		txtShowCallNumber = (TextView) findViewById(R.id.txt_show_call_number);
		txtShowCallNumber.requestFocus();

		if (RegisterActivity.isdemo) {
			mHandFree.setVisibility(View.VISIBLE);
		} else {
			mHandFree.setVisibility(View.VISIBLE);
			
		}
		mHandFree.setBackgroundResource(R.drawable.snapshot);
		mHandFree.setEnabled(false);
		mHandFree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reads the speaker state back after toggling it, so the icon follows what
				// AudioManager reports rather than the requested value.
				if (isConnected) {
						am.setSpeakerphoneOn(!am.isSpeakerphoneOn());
						if (am.isSpeakerphoneOn()) {
							mHandFree.setBackgroundResource(R.drawable.speaker_on);
						} else {
							mHandFree.setBackgroundResource(R.drawable.speaker_off);
						}
						
						return;
				} 
				if (secondTimes) {
						monitor_homegate_btn01.setBackgroundResource(R.drawable.door);
					secondTimes = false;
				} else {
					if (iSExternalStorageAvailable()) {
						if (isEnough(4096)) {
							hint(getString(R.string.capture_photo));
							storedPhotoNum = 0;
							isSnapshot = true;
							startStoreTime = System.currentTimeMillis();
						} else {
							isSnapshot = false;
							handler.sendEmptyMessage(123);
						}
					} else {
						handler.sendEmptyMessage(122);
					}
                    mHandFree.setEnabled(false);
					new Thread() {
						public void run() {
							try {
								Thread.sleep(2200);
								mHandFree.post(new Runnable() {
									public void run() {
                                        mHandFree.setEnabled(true);
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			
			}
		});

		// Door button: texts are cleared and the closed-door drawable stands in for a label;
		// status broadcasts swap it to the open-door image.
		monitor_homegate_btn01 = (Button) findViewById(R.id.monitor_homegate_btn01);
        monitor_homegate_btn01.setText("");
		monitor_homegate_btn01.setBackgroundResource(R.drawable.door);

		monitor_homegate_btn02 = (Button) findViewById(R.id.monitor_homegate_btn02);
	
		monitor_homegate_btn03 = (Button) findViewById(R.id.monitor_homegate_btn03);

		monitor_homegate_btn04 = (Button) findViewById(R.id.monitor_homegate_btn04);
        monitor_homegate_btn04.setText("");
		monitor_homegate_btn04.setBackgroundResource(R.drawable.un_mute);
		monitor_homegate_btn05 = (Button) findViewById(R.id.monitor_homegate_btn05);
        monitor_homegate_btn05.setText("");
		monitor_homegate_btn05.setBackgroundResource(R.drawable.monitor_homegate_talk_pick_up);
		monitor_homegate_btn06 = (Button) findViewById(R.id.monitor_homegate_btn06);

		countTime = (Chronometer) findViewById(R.id.time_count);

		showconnecting = (TextView) findViewById(R.id.showconnecting);
		showconnecting.setTextSize(20);
		showconnecting.setText(getString(R.string.showconnecting));
		secondTimes = false;

		// These actions arrive through LocalBroadcastManager, and the receiver matches them by the
		// exact action string; the system-dialog action below needs a global registration, so the
		// same receiver is registered twice.
		mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("20481");
        mIntentFilter.addAction("28676");
        mIntentFilter.addAction("-28670");
       mIntentFilter.addAction("20482");
        mIntentFilter.addAction("-28662");
        mIntentFilter.addAction("20503");
        mIntentFilter.addAction("offLine");
        
		IntentFilter closeSystemDialogIntentFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        isHomePressed = false;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every action overwrites dataFlag, including the system-dialog broadcast, which
				// normally carries no "result" extra and so sets it to false.
				dataFlag = intent.getBooleanExtra("result", false);
				String action = intent.getAction();
				
				// A lost server connection ends the call and goes back to the home screen.
				if(action.equalsIgnoreCase("offLine")){
					hangup();
					startActivity(new Intent(Monitor_homegate.this, EhomeActivity.class));
				}
				/*
				 * The "reason" extra tells whether the home key or the
				 * recent apps key closed the system dialogs.
				 */
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent
                            .getStringExtra(SYSTEM_DIALOG_REASON_KEY);
					if (reason != null) {
						Log.i(TAG, "receive action:" + action + ",reason:"
								+ reason);
						if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
            				isHomePressed = true;
            				Log.i(TAG, "receive action:    HOME Key Pressed====================");
						}else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)){
							Log.i(TAG, "receive action:   RECENT APPS Pressed====================");
						}
					}
				}

				// Reply to an open-door command. The pending six-second timeout is dropped first,
				// so update cannot undo the success state shown here.
				if (action.equalsIgnoreCase("20481")
						|| action.equalsIgnoreCase("28676")) {
					handler.removeMessages(-1);
					if (dataFlag) {
						Log.i("tst", "Received door opened cmd: true");
						monitor_homegate_btn02.setEnabled(true);
						monitor_homegate_btn01.setClickable(true);
						doorOpened = true;
						handler.sendEmptyMessage(789);
						
						// ifNeedCheck stays true only when the password dialog path was used, so
						// the stored flag is set only for opens sent with a password.
						if(ifNeedCheck){
							FileUtils.setIniKey("checkOpenDoor","1");							
						}						
					} else {
						Log.i("tst", "Received door opened cmd: false");
						hint(getString(R.string.hk_opendoor_fail));
						monitor_homegate_btn02.setEnabled(true);
						doorOpened = false;
					}

				}

				// Security-mode reply; on success only the 1024-wide layout shows the mode on
				// currentModel.
				if (action.equalsIgnoreCase("-28670")) {
					if (dataFlag) {
						int widthPixels = dm.widthPixels;
						if (widthPixels == 1024)
							setCurrentMode();
					}
				}

				// Door status reply for the door selected by Monitor.doorIndex, which the query
				// below sets to 0 or 1 to match the port in use.
				if (action.equalsIgnoreCase("20482")) {

					Log.i("tst", "Received door status ack,index="+Monitor.doorIndex);
					Log.i("key", "Receive door status cmd");
					if (dataFlag) {
						doorStatus = TcpProcessAcceptedData.doorStatus[Monitor.doorIndex];
						Log.i("key","door status="+doorStatus+" index="+Monitor.doorIndex);
						if (doorStatus == 0x2) {
							Log.i("key", "Door is closed");
							monitor_homegate_btn01
									.setBackgroundResource(R.drawable.door);
							monitor_homegate_btn01.setClickable(true);
							doorOpened = false;
						} else if (doorStatus == 0x1) {
							Log.i("key", "Door is open");
							monitor_homegate_btn01
									.setBackgroundResource(R.drawable.door_opend);
							doorOpened = true;
						}
					} else {
						Log.i("tst", "Received door status ack with error");

					}
				}
				
				// Status push for door callers only; numbers starting with "B" skip it. Both known
				// states also clear a pending two-press confirmation.
				if(action.equalsIgnoreCase("-28662")&&!call_number.startsWith("B")){
					if (dataFlag) {
						doorStatus = TcpProcessAcceptedData.doorStatus[Monitor.doorIndex];
						if (doorStatus == 0x1) {
							monitor_homegate_btn01.setBackgroundResource(R.drawable.door_opend);
							doorOpened = true;
							secondTimes = false;
						} else if (doorStatus == 0x2) {
							monitor_homegate_btn01.setBackgroundResource(R.drawable.door);
							monitor_homegate_btn01.setClickable(true);
							doorOpened = false;
							secondTimes = false;
						}						
					} else {
						hint(getString(R.string.hk_door_status_update_fail));
					}
				}
				
				// Synchronisation result; only a failure gives feedback.
				if (action.equalsIgnoreCase("20503")) {
					if (!dataFlag) {
						hint(getString(R.string.device_synchronization_fail));
						Log.i("tt", "syn failure");

					}
				}
			}
		};
		// The global and local registrations are both undone in onDestroy.
		registerReceiver(mReceiver, closeSystemDialogIntentFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				mIntentFilter);

		// The port chosen by setWanPort decides which door's status is queried and which index
		// later status replies are read from; with the port for "B" callers, neither query is
		// sent.
		if (wan_port == wan_port_odp1) {
            Monitor.doorIndex = 0;
            TcpSendData.sendQueryDoorCmd(TcpSendData.doorId_frontDoor);
			Log.i("key", "Home gate: sendQueryDoorCmd, id= 1");
		} else if (wan_port == wan_port_odp2) {
            Monitor.doorIndex = 1;
            TcpSendData.sendQueryDoorCmd(TcpSendData.doorId_backDoor);
			Log.i("key", "Home gate: sendQueryDoorCmd, id= 2");
		}
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage(getString(R.string.wait_open_door));
		// Door button. It is disabled for 500 ms to absorb double taps, then its action depends on
		// the caller and on whether a confirmation is pending.
		monitor_homegate_btn01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				monitor_homegate_btn01.setEnabled(false);
				new Thread() {
					public void run() {
						try {
							Thread.sleep(500);
							monitor_homegate_btn01.post(new Runnable() {
								public void run() {
									monitor_homegate_btn01.setEnabled(true);
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
				// In demo mode the dialog opens here, and the checks below still run afterwards.
				if (RegisterActivity.isdemo) {
					showConfirm();
				}
				// Second press for a "B" caller sends the open command at once and disables the
				// cancel button until a reply or the timeout.
				if (secondTimes) {
					new MyTask().execute();
					secondTimes = false;
					monitor_homegate_btn01.setClickable(true);
					monitor_homegate_btn02.setEnabled(false);
				} else 
					if (call_number != null) {			
						// Door callers get a yes/no dialog. "B" callers instead get confirm/cancel
						// labels and must press again, which the secondTimes branch above handles.
						if (!call_number.startsWith("B")) {
							ifNeedCheck = false;
							showConfirm();
						} else {
							monitor_homegate_btn01.setText(R.string.confirm_open);
							monitor_homegate_btn02.setText(R.string.cancel_open);
							secondTimes = true;
							ifNeedCheck = false;
						}
				}
			}
			
		});
		
		
		monitor_homegate_btn02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Toggles the stored chime setting and the music stream mute. Turning it on replays the
		// ringtone only while no call is connected; turning it off also stops the vibration loop.
		monitor_homegate_btn03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				if (FileUtils.getIniKey("Chime").equals("0")) {
					am.setStreamMute(AudioManager.STREAM_MUSIC, false);
					if (!isConnected) {
						ObbefenCallManagerAgent.playRingtone(ObbefenCallManagerAgent.odpNum);
					}
					FileUtils.setIniKey("Chime", "1");
					hint(getString(R.string.chime_on));
					System.out.println("***********shine*****Monitor_homegate:--->set Chime=on");
				} else {
					am.setStreamMute(AudioManager.STREAM_MUSIC, true);				
					hint(getString(R.string.chime_off));
					ObbefenCallManagerAgent.mContinueVibrating = false;
					ObbefenCallManagerAgent.mVibrator.cancel();
					FileUtils.setIniKey("Chime", "0");
					System.out.println("***********shine*****Monitor_homegate:--->set Chime=off");
				}
				monitor_homegate_btn03.setEnabled(false);
                new Thread() {
                	public void run() {
                		try {
                			Thread.sleep(2200);
                			monitor_homegate_btn03.post(new Runnable() {
                				public void run() {
                					monitor_homegate_btn03.setEnabled(true);
                				}
                			});
                		} catch (InterruptedException e) {
                			e.printStackTrace();
                		}
                	};
                }.start();
			}
		});

		// Microphone mute toggle, active only once the call has been answered. The first mute of
		// an incoming call is sent 500 ms late on a worker thread and clears incomfirst_mute, so
		// later mutes go out at once.
		monitor_homegate_btn04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callAnswered) {
					if (!(micMuted)) {
						if(incomfirst_mute){
							new Thread(){
								public void run(){
									try {
										sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									ObbefenCallManagerAgent.Instance().MuteOnCall(0);
									incomfirst_mute = false;		
								}
													
							}.start();	
						}else {
							ObbefenCallManagerAgent.Instance().MuteOnCall(0);
						}
						monitor_homegate_btn04
						.setBackgroundResource(R.drawable.mute);
						micMuted = true;
						Log.i("tst", "111111");
						hint(getString(R.string.mic_mute));
					} else {
						ObbefenCallManagerAgent.Instance().MuteOffCall(0);
						monitor_homegate_btn04
								.setBackgroundResource(R.drawable.un_mute);
						micMuted = false;
						Log.i("tst", "22222");
						hint(getString(R.string.mic_unmute));

					}
				}

			}
		});
		// Default answer action; the outgoing and incoming branches below and onCallConnect
		// replace this listener.
		monitor_homegate_btn05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (RegisterActivity.isdemo) {
				}else{
	                NotifyService.acceptCall();
					callAnswered = true;
					SystemClock.sleep(500);
					monitor_homegate_btn05
							.setBackgroundResource(R.drawable.monitor_homegate_talk_hang_up);
					
				}

			}
		});

		// Both branches raise the volume the same way; addVoice picks the stream.
		monitor_homegate_btn06.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RegisterActivity.isdemo) {
					addVoice();
				} else {
					addVoice();
				}

			}
		});

		monitor_homegate_btn07 = (Button) findViewById(R.id.monitor_homegate_btn07);
		monitor_homegate_btn07.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!RegisterActivity.isdemo) {
                    reduceVoice();
				}else{
					reduceVoice();
				}
			}
		});
		
		isICMCall = false;
		isConnected = false;
		// The CALL_TYPE extra from InCallScreen selects one of three setups; an unknown or missing
		// type leaves the default answer button.
		call_number = getIntent().getStringExtra(InCallScreen.NUMBER);
		if (InCallScreen.OUTGOINGCALL.equals(getIntent().getStringExtra(
				InCallScreen.CALL_TYPE))) {
			outcallfirstMute = true;
		    // For an outgoing call the talk button becomes hang-up. If the call manager is already
		    // ringing, another call screen owns the line and this call is ended.
		    if(ObbefenCallManagerAgent.Instance().getState() != ObbefenCallManagerAgent.STATE_RINGING){
			monitor_homegate_btn05.setBackgroundResource(R.drawable.monitor_homegate_talk_hang_up);
			monitor_homegate_btn05.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (RegisterActivity.isdemo) {
					} else {
						hangup();
						callAnswered = false;
					}
				}
			});
		    } else {
				 System.out.println("***********Have two Monitor ui interfere....");
				 hangup();
		    	
		    }
		    call_number = getIntent().getStringExtra(InCallScreen.NUMBER);
		    
		    System.out.println("****************Shine********OUTGOINGCALL******call_number="+call_number);
		} else if (InCallScreen.Dia_OUTGOINGCALL.equals(getIntent()
				.getStringExtra(InCallScreen.CALL_TYPE))) {
			outcallfirstMute = true;
			monitor_homegate_btn05.setBackgroundResource(R.drawable.monitor_homegate_talk_hang_up);
			call_number = getIntent().getStringExtra(InCallScreen.NUMBER);
			System.out.println("****************Shine********Dia_OUTGOINGCALL******call_number="+call_number);
			// The dial is delayed a second, giving the screen time to appear; an empty number
			// places no call and clears isRunning.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (call_number != null && !call_number.equals("")) {
						ObbefenCallManagerAgent.Instance().MakeCall(0, call_number);
					} else {
						isRunning = false;
					}
					System.out.println("****************Shine******Dia_OUTGOINGCALL**MakeCall******call_number="+call_number);
				};
			}.start();
		} else if (InCallScreen.INCOMINGCALL.equals(getIntent()
				.getStringExtra(InCallScreen.CALL_TYPE))) {
			// Incoming call: the guest picture is shown, newguest will be recorded in onStop
			// unless the user interacts or the call connects, and the answer handler is attached
			// before autoAnswer is invoked.
			incomfirst = true;
			incomfirst_mute = true;
			isICMCall = true;
			ifNewGuest = true;
			guestimg.setVisibility(View.VISIBLE);
			call_number = getIntent().getStringExtra(InCallScreen.NUMBER);
			System.out.println("call_number call incoming number is "+ call_number);
			monitor_homegate_btn05.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "send notify *59");
					NotifyService.acceptCall();
					callAnswered = true;
					SystemClock.sleep(500);

					monitor_homegate_btn05
							.setBackgroundResource(R.drawable.monitor_homegate_talk_hang_up);
				}
			});
			NotifyService.autoAnswer();
		}
		boolean idpCallOdp = Monitor.IDPcallODP;
		// Hides the "connecting" text 6.5 s after creation if no callback has hidden it already.
		Message msg = new Message();
		msg.what = 4;
		handler.sendMessageDelayed(msg, 6500);
		// An incoming call that already went idle has nothing to show, so the screen closes at
		// once.
		if (ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_IDLE
				&& incomfirst) {
			finish();
		}
		HideButton();

	}

    /**
     * Hides the volume, chime, snapshot and go-home buttons; their listeners stay attached, so
     * making them visible again restores their actions.
     */
    private void HideButton(){
		monitor_homegate_btn06.setVisibility(View.GONE);
		monitor_homegate_btn07.setVisibility(View.GONE);
		monitor_homegate_btn03.setVisibility(View.GONE);
		btn_SnapShot.setVisibility(View.GONE);
		btn_GoHome.setVisibility(View.GONE);
    }

	/**
	 * Timeout path after an open command with no reply: the buttons come back and the door is
	 * treated as closed.
	 */
	public void update() {
		Log.i("tst", "count finished false");
		monitor_homegate_btn01.setClickable(true);
		monitor_homegate_btn02.setEnabled(true);
		doorOpened = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onKeyDown");
		return PhoneUtils.onKeyVolumeAdjust(keyCode, am) ? true : super
				.onKeyDown(keyCode, event);
	}

	/**
	 * Back ends the call. The headset hook answers a ringing call, hangs up a connected one, and
	 * does nothing in other states.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		System.out.println("------Monitor_homegate:---->onKeyUp");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("------Monitor_homegate:-------KEYCODE_BACK-------2");
			hangup();
			secondTimes = false;
		}else if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK){
			System.out.println("Monitor_homegate:  keyCode==...............79");
			if (ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_RINGING) {
				NotifyService.acceptCall();
				callAnswered = true;
            }else if (ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_CONNECT){
            	hangup();
				secondTimes = false;
            }
		}
		return super.onKeyUp(keyCode, event);
	}


    Toast toast = null;

    /**
	 * Shows a short message at the bottom of the screen.
	 */
	public void hint(String str) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	/**
	 * While connected the call voice stream is raised; before that the music stream, which carries
	 * the chime, is raised. Flag 1 is AudioManager.FLAG_SHOW_UI, so the volume panel appears.
	 */
	private void addVoice() {
			if (isConnected) {
				am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 1);
			} else {
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1);
			}
	}

	private void reduceVoice() {
			if (isConnected) {
				am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 1);
			} else {
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1);
			}
	}

	/**
	 * Registered at priority 10 on the ordered media-button broadcast in onStart. It aborts
	 * headset-hook events so lower-priority receivers do not act on them; this activity handles
	 * the hook in onKeyUp.
	 */
	private class MediaButtonBroadcastReceiver extends BroadcastReceiver {  
		  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);  
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {  
                System.out.println("get Broadcast : KeyEvent.KEYCODE_HEADSETHOOK");  
                abortBroadcast();  
            }  
        }  
    };  


	/**
	 * Confirming runs MyTask to send the open command; cancelling only closes the dialog. Outside
	 * touches are ignored after the dialog is shown.
	 */
	private void showConfirm() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.hk_title_open_door))
				.setMessage(getString(R.string.hk_title))
				.setPositiveButton(getString(R.string.hk_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								new MyTask().execute();

							}
						})
				.setNegativeButton(getString(R.string.hk_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Called on connect: it makes the button the speaker toggle, turns the speakerphone on, and
	 * draws whichever state AudioManager then reports.
	 */
	private void setHandFreeVisibility() {
		mHandFree.setVisibility(View.VISIBLE);
		mHandFree.setEnabled(true);
		am.setSpeakerphoneOn(true);
		if (am.isSpeakerphoneOn()) {
			mHandFree.setBackgroundResource(R.drawable.speaker_on);
		} else {
			mHandFree.setBackgroundResource(R.drawable.speaker_off);
		}
	}

	/**
	 * Password variant of the open dialog. The typed password is stored in openDoorPassword for
	 * MyTask, and ifNeedCheck decides whether it is sent; the checkbox only sets
	 * ifCheckBoxChecked.
	 */
	private void showConfirmOpenDoorDialog() {
		View modifyView = LayoutInflater.from(Monitor_homegate.this).inflate(
				R.layout.opendoor_confirm, null);
		TextView confirmTv = (TextView) modifyView.findViewById(R.id.opendoor_notice);
		confirmTv.setText(R.string.monitor_opendoor_dialog_input);
		final EditText etpwd = (EditText) modifyView.findViewById(R.id.opendoor_pwd);
		final CheckBox cbifpwd = (CheckBox) modifyView.findViewById(R.id.ifneedpwdnexttime);
		cbifpwd.setText(R.string.monitor_opendoor_dialog_check);
		ifCheckBoxChecked = false;
		
		final EhomeDialog setPasswordDialog = new EhomeDialog(this, modifyView);
		setPasswordDialog.setTitle(R.string.monitor_opendoor_dialog_notice)
				.setOnPositiveClickListener(new OnClickListener() {
					public void onClick(View v) {
						openDoorPassword = etpwd.getText().toString();
						if (cbifpwd.isChecked()) {
							ifCheckBoxChecked = true;
						}
						new MyTask().execute();
						setPasswordDialog.dimiss();
					}
				})
				.setOnNegativeButtonClickListener(new OnClickListener() {
					public void onClick(View v) {
						setPasswordDialog.dimiss();
					}
				}).show();
	}
    
	/**
	 * Reads the whole field, which may arrive in several reads; a stream that ends before it is
	 * whole gives -1.
	 */
	private static int readField(InputStream in, byte[] field) throws IOException {
		int read = 0, got;
		// A read may return fewer bytes than asked for, so the loop keeps reading into the
		// remaining part of the field until it is full or the stream ends.
		while (read < field.length && (got = in.read(field, read, field.length - read)) != -1) {
			read += got;
		}
		// For example, a 4-byte field whose stream ends after 3 bytes gives -1, and a full field
		// gives 4.
		return read < field.length ? -1 : read;
	}

	/**
	 * One connection's receive loop; showImg runs three copies at once. Each frame is a 4-byte
	 * sequence number, a 4-byte length and that many JPEG bytes. Any end of stream or exception
	 * closes the socket and sets it to null, so the next pass reconnects, until enableThread is
	 * false.
	 */
	private void initReceivePhotoSocket(){
		Socket piclogSocket = null;
    	InputStream in = null;
    	byte piclengtharray[] ;
		byte picLogSequencearray[] ;
		byte imagebuffer[];
    	while(true){
			try {
				// The buffers are reallocated each pass. The image buffer holds up to 100000
				// bytes, and the display map keeps its own copy of each frame.
				piclengtharray = new byte[4];
				picLogSequencearray = new byte[4];
				imagebuffer = new byte[100000];
		    	// A null socket means there is no connection yet, or the last one failed;
		    	// connecting has a 5-second timeout.
		    	if(piclogSocket == null){
		    		piclogSocket = new Socket();
		    		System.out.println("********Monitor_homegate:--->Picture socket connecting server*************" + TcpClient.serverIPAddress+":" + wan_port);
		    		piclogSocket.connect(new InetSocketAddress(TcpClient.serverIPAddress, wan_port), 5000);
		    		System.out.println("Picture socket connected..");
		    		// Send the tag and this phone's number to the server first
		    		byte[] senddata = new byte[40]; 
		    		String tagString = "45484f4d4534";		    	
		    		byte[] tagArray = tagString.getBytes();
		    		System.out.println("tagArray.length="+tagArray.length);
		    		byte i;
		    		for(i = 0;i < tagArray.length;i++ ){
		    			senddata[i] = tagArray[i];
		    		}
		    		byte[] phonenumArry = FileUtils.getIniKey(Constant.PHONENUM).getBytes();
		    		senddata[12] = (byte)phonenumArry.length;
		    		System.out.println("phonenum="+FileUtils.getIniKey(Constant.PHONENUM));
		    		System.out.println("phonenumArry.length="+phonenumArry.length);
		    		for(i = 0;i < phonenumArry.length;i++ ){
		    			senddata[i+13] = phonenumArry[i];
		    		}
		    		OutputStream output = piclogSocket.getOutputStream();
		    		in = piclogSocket.getInputStream();
		    		output.write(senddata);
					output.flush();					
		    	}
		    	// in stays null only if connecting threw before it was assigned; that pass then
		    	// goes through the catch block and retries.
		    	if(in != null) {
					int result = readField(in, picLogSequencearray);
					if (result != -1) {
						int picSeq = DataConversion
								.hBytesToInt(picLogSequencearray);
						result = readField(in, piclengtharray);
						if (result != -1) {
							// readField returns either -1 or the full length, so this check passes
							// whenever the read above succeeded.
							if (result == 4) {
								int piclength = DataConversion
										.hBytesToInt(piclengtharray);
								int receivedbyte = 0;
								// Payload read loop: it repeats until piclength bytes have arrived
								// or the stream ends; a length of 0 skips the reads.
								do {
									result = in.read(imagebuffer, receivedbyte,
											(piclength - receivedbyte));
									if (result != -1)
										receivedbyte += result;
								} while ((piclength - receivedbyte > 0)
										&& (result != -1));

								if (result != -1) {
									// Frames that arrive after enableThread is cleared are neither
									// saved nor queued.
									if (piclength > 0 && enableThread) {
										if (iSExternalStorageAvailable()) {
											// The three receive threads share the save counter and
											// timestamp, so the check and update run under the
											// activity's lock. A frame is saved only while fewer
											// than five are stored and more than a second has
											// passed since the last save.
											synchronized (this) {
												if ((storedPhotoNum < 5)
														&& (System
																.currentTimeMillis()
																- startStoreTime > 1000)) {
													startStoreTime = System
															.currentTimeMillis();
													if (isSnapshot) {
														storePhotoData(
																imagebuffer,
																piclength);
													}
													storedPhotoNum++;
												}
											}
										}

										// Frames at or below the sequence already shown are
										// dropped. The payload is copied because imagebuffer is
										// reused on the next pass.
										if (showingPicSeq < picSeq) {
											byte[] photobytes = new byte[piclength];
											System.arraycopy(imagebuffer, 0,
													photobytes, 0, piclength);
											picMap.put(picSeq, photobytes);
										}
										System.out.println("picMap size="
												+ picMap.size());
									}
								} else {
									System.out
											.println("read(imagebuffer) result == -1");
									// End of stream during the payload: the partial frame is
									// discarded and the next pass reconnects.
									if (piclogSocket != null) {
										try {
											piclogSocket.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										piclogSocket = null;
									}
								}
							}
						} else {
							System.out.println("read(piclengtharray) result == -1");
							if (piclogSocket != null) {
								try {
									piclogSocket.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								piclogSocket = null;
							}
						}
					} else {
						System.out.println("read(picSequencearray) result == -1");
						if (piclogSocket != null) {
							try {
								piclogSocket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							piclogSocket = null;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(piclogSocket != null){
					try {
						piclogSocket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					piclogSocket = null;
				}
			}			
			// The flag is checked only at the end of a pass, so a thread blocked in a read exits
			// when that read returns or fails.
			if(!enableThread)
				break;
    	}	
		if(piclogSocket != null){
			try {
				piclogSocket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
    }
    /**
     * Returns a fixed count of 10.
     */
    private int getPhotoNumbers() {
		return 10;
	}

	// Free space on external storage in MB
	public int getUseableSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());

		long blockSize = stat.getBlockSize();

		long availableBlocks = stat.getAvailableBlocks();

		// Bytes free are block size times available blocks; for example, 4096-byte blocks with
		// 262144 free give 1073741824 bytes, which the divisions below turn into 1024 MB.
		long usuabelSize = blockSize * availableBlocks;

		long value = (usuabelSize / 1024 / 1024);

		return (int) value;

	}

	/**
	 * Chooses the picture port from the call number, taken from the intent or, failing that, from
	 * NotifyService. A match with either door number uses that entry's type byte; otherwise a
	 * number starting with "B" uses the third port. With no match wan_port keeps its value, and
	 * any exception leaves it unchanged.
	 */
	private void setWanPort() {
		try {
			String odpn0 = DataConversion.UTF8ByteToString(
					TcpProcessAcceptedData.ODPNumber[0], 0);
			String odpn1 = DataConversion.UTF8ByteToString(
					TcpProcessAcceptedData.ODPNumber[1], 0);
			String bodn = null;
			if (TcpProcessAcceptedData.bod_number != null) {
				 bodn = DataConversion.UTF8ByteToString(
						TcpProcessAcceptedData.bod_number, 0);
			}
			String odpNumForType = getIntent().getStringExtra(InCallScreen.NUMBER);
			
			if (odpNumForType == null || odpNumForType.equals("")) {
				odpNumForType = NotifyService.call_number;
			}
			// The first door entry is tested first, so if both entries held the same number the
			// first entry's type would decide.
			if (odpn0.equalsIgnoreCase(odpNumForType)) {
				if (TcpProcessAcceptedData.ODPType[0] == 0x1) {
					wan_port = wan_port_odp1;
					Log.i("setWanPort ODPcall", "doorType=1");
				} else {
					wan_port = wan_port_odp2;
					Log.i("setWanPort ODPcall", "doorType=2");
				}
			} else if (odpn1.equalsIgnoreCase(odpNumForType)) {
				if (TcpProcessAcceptedData.ODPType[1] == 0x1) {
					wan_port = wan_port_odp1;
					Log.i("setWanPort ODPcall", "doorType=1");
				} else{
					wan_port = wan_port_odp2;
					Log.i("setWanPort ODPcall", "doorType=2");
				}
			} else if (call_number.startsWith("B")) {
				wan_port = wan_port_bop;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Compares free space in KB against fileSize, which is also in KB: block size is divided by
	 * 1024 before the multiply. For example, 4096-byte blocks with 2000 free give 8000 KB, which
	 * passes isEnough(4096); 1000 free blocks give 4000 KB and fail.
	 */
	private boolean isEnough(long fileSize) {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long l_blockCount = sf.getBlockCount();
			long l_blockSize = sf.getBlockSize() / 1024;
			long l_blockLeft = sf.getAvailableBlocks();

			long l_leftSpace = l_blockLeft * l_blockSize;
			if(l_leftSpace > fileSize){
				return true;
			}else{
				return false;
			}
		}		
		return false;
	}

	@Override
	protected void onStart() {
		if(!RegisterActivity.isdemo){
			// The intent's number takes precedence and NotifyService's number is only a fallback;
			// the label below always uses NotifyService's number.
			if(call_number == null || call_number.equals("")){
	        	call_number = NotifyService.call_number;
	        }
	        try {
	        	String getCallNumber = NotifyService.call_number;
	        	System.out.println("********Monitor_homegate:--->getCallNumber="+ getCallNumber +"--->FrontDoorcallNum="+ Monitor.FrontDoorcallNum);
	        	System.out.println("********Monitor_homegate:--->getCallNumber="+ getCallNumber +"--->BackDoorcallNum="+ Monitor.BackDoorcallNum);
	
	        	// The label shows the door name from Monitor next to the number; a number matching
	        	// neither door leaves the label unset. A null number throws and is caught here.
	        	if((getCallNumber).equals(Monitor.FrontDoorcallNum)){
	        		txtShowCallNumber.setText(Monitor.odpNameOne +" "+  getCallNumber);
	        	}else if((getCallNumber).equals(Monitor.BackDoorcallNum)){
	        		txtShowCallNumber.setText(Monitor.odpNameTwo+" "+  getCallNumber);
	        	}else {
	        		System.out.println("********Monitor_homegate:get Door number fail....");
	        	}
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        	
		}
		System.out.println("*****shine********Monitor_homegate: call state =" + ObbefenCallManagerAgent.Instance().getState());
		// Repeats onCreate's check, since the call can go idle while the activity is stopped.
		if (ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_IDLE && incomfirst){
			System.out.println("*****shine********Monitor_homegate: call state idle so finish ui");
			finish();
		}
		// Outside demo mode an unregistered device cannot hold the call, so it is ended at once.
		if (!RegisterActivity.isdemo && !Constant.isRegistered ) {
			hangup();
		}
		// For an outgoing call, if the line is still ringing 800 ms after start, a second call
		// screen has taken it and this call is hung up.
		if(outcallfirstMute && !firstMute) {
			monitor_homegate_btn04.setBackgroundResource(R.drawable.un_mute);
			new Thread(){
				public void run(){
					SystemClock.sleep(800);
	                if (ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_RINGING) {
	                	System.out.println("***********Have two Monitor ui interfere....");
	    				hangup();
	    			}				
				}
			}.start();

		}
		// The storage check runs off the UI thread; results come back through handler codes 122
		// and 123, and isSnapshot is set from free space.
		new Thread(){
			public void run(){
				if (iSExternalStorageAvailable()) {
					try {
						Thread.sleep(100);
						if(isEnough(4096)){
		                	isSnapshot = true;
		                }else{
	                		isSnapshot = false;
	                		handler.sendEmptyMessage(123);
	                	}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(122);
				}			
			}
		}.start();
		if (ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_RINGING ||
				ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_CONNECT) {
			guestimg.setVisibility(View.VISIBLE);
		}
		// Decremented here and incremented in onStop, so the count drops while this screen is
		// visible and recovers when it is hidden; the broadcast lets the notification update.
		Constant.NOTIFYSTATUS --;
		Intent mIntent = new Intent("notification show action");
		LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
		
		// Registered here and unregistered in onStop, so headset events are intercepted only while
		// the screen is visible.
		IntentFilter mediaButtonIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntentFilter.setPriority(10);
		registerReceiver(mMediaButtonReceiver, mediaButtonIntentFilter); 
		super.onStart();
	}

	BroadcastReceiver mMediaButtonReceiver = new MediaButtonBroadcastReceiver();

	/**
	 * Sets the port, raises enableThread and resets the save timer, then starts three receive
	 * threads on the same port and one display thread. All four run until enableThread is cleared.
	 */
	public void showImg() {
		setWanPort();
		enableThread = true;
		startStoreTime = System.currentTimeMillis();
		for(byte i=0;i<3;i++){
			new Thread() {
				public void run() {
					initReceivePhotoSocket();
            }
        }.start();
		}
		
		// photo display thread
		new Thread() {
			// Set whenever the map empties and cleared only once more than photoBufferLowLimit
			// frames are queued, so after a gap playback waits until a backlog has built up.
			boolean wait_for_jb = false;

			@Override
			public void run() {
				// Loads the buffer limits and timing values from the ini file once per display
				// thread; getSleepTime reads them on each frame.
				FileUtils.updatePhotoBufferParameter("/sdcard/photobuffer.ini");
				while (true && enableThread) {
					int picMapSize = picMap.size();
					if (picMapSize == 0) {
						wait_for_jb = true;
					} else if (wait_for_jb
							&& (picMapSize > FileUtils.photoBufferLowLimit)) {
						wait_for_jb = false;
					}
					// Playing requires fewer than 25 queued frames; at 25 or more the else branch
					// clears the map.
					if (!wait_for_jb && (picMapSize < 25)) {
						try {
							int sleeptime = getSleepTime(picMapSize);
							// Takes the lowest sequence number; showingPicSeq is set before the
							// frame is removed, so receive threads reject older frames from then
							// on.
							showingPicSeq = picMap.firstKey();
							System.out.println("ready to show pic  seq="
									+ showingPicSeq);
							final byte[] bmpshow = picMap.get(showingPicSeq);
							if (bmpshow != null) {
								// A non-empty frame enables the snapshot button, so it stays
								// disabled until a picture has actually arrived.
								mHandFree.post(new Runnable() {
		                            public void run() {
		                            	if(bmpshow.length > 0){                        		
		                            		mHandFree.setEnabled(true);
		                            	}else{
		                            		mHandFree.setEnabled(false);
		                            	}
		                            	
		                            }
								});

							}							
							guestimg.post(new Runnable() {
								public void run() {
									BitmapFactory.Options options = new BitmapFactory.Options();
									// inSampleSize 2 halves both dimensions, so a 640x480 JPEG
									// decodes to 320x240, a quarter of the pixels; a failed decode
									// returns null and the previous image stays on screen.
									options.inSampleSize = 2;
									System.out.println("before display decode photo starting...");
									if(bmpshow != null){
										Bitmap bmap = BitmapFactory.decodeByteArray(bmpshow, 0,bmpshow.length, options); 
										System.out.println("before display decode photo finish...");
										if(bmap != null){
											guestimg.setImageBitmap(bmap);
											System.out.println("guestimg.setImageBitmap.........");
										}
									}
								}
							});
							// The frame is removed right after its decode is posted; the posted
							// Runnable holds its own reference to the bytes.
							picMap.remove(showingPicSeq);
							System.out.println("Photo display thread sleeptime="
									+ sleeptime);
							Thread.sleep(sleeptime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							// A backlog of 25 or more is dropped entirely, so display skips ahead
							// to live frames instead of falling further behind.
							if (picMapSize >= 25) {
								picMap.clear();
							}
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}.start();

	}

	@Override
	protected void onStop() {
		System.out.println("onStop");
		Constant.ACTIVITYCLASS = EhomeActivity.class;
		Constant.NOTIFYSTATUS ++;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification show action"));
		
		unregisterReceiver(mMediaButtonReceiver);
		if (ifNewGuest) {
			FileUtils.setIniKey("newguest", "1");
		}
		super.onStop();
	}

	@Override
	public void onUserInteraction() {
		ifNewGuest = false;
		

		super.onUserInteraction();
	}

	@Override
	protected void onResume() {
		Log.i("tt", "Monitor_Homegate onResume");
		System.out.println("onResume");

		isRunning = true;
		super.onResume(); // Always call the superclass method first

		if (isHomePressed) { 
			isHomePressed = false; 
			Message msg = new Message(); 
			msg.what = 1000; 
			handler.sendMessageDelayed(msg, 500); }
	}

	@Override
	protected void onDestroy() {
		Log.i("tt", "Monitor_Homegate ondestroy");
		System.out.println("onDestroy");
		handler.sendEmptyMessage(456);
		isRunning = false;
		enableThread = false;
		ObbefenCallManagerAgent.Instance().delUAListener(this);

        if(popWin!=null){
            popWin.dismiss();
            popWin = null;
        }
        if (toast != null) {
            toast.cancel();
        }
		try {
			unregisterReceiver(mReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
			isHomePressed = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Constant.ACTIVITYCLASS = EhomeActivity.class;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification show action"));
		super.onDestroy();
		am.setStreamMute(AudioManager.STREAM_MUSIC, false);	
	    am.setSpeakerphoneOn(false);
	}

	@Override
	public void onAttachedToWindow() {
		Log.i("tt", "Monitor_Homegate onAttachedToWindow");
		super.onAttachedToWindow();
	}

	/**
	 * The agent's hangup runs on a worker thread so the UI thread does not wait on it; the screen
	 * closes later when onCallIdle arrives.
	 */
	private void hangup() {
		isRunning = false;
		new Thread(){
			public void run(){
				ObbefenCallManagerAgent.Instance().hangup();
			}
		}.start();
	

	}
	/**
	 * Maps mode codes 0 to 5 to their labels; any other code leaves the text unchanged.
	 * currentModel is set only on 1024-wide screens, which is the only case in which the receiver
	 * calls this.
	 */
	private void setCurrentMode(){
		switch(TcpProcessAcceptedData.currentSecurityMode){
        case 0:
        	currentModel.setText(R.string.close_model_start);
        	break;
        case 1:
        	currentModel.setText(R.string.reception_model_start);
        	break;
        case 2:
        	currentModel.setText(R.string.repast_model_start);
        	break;
        case 3:
        	currentModel.setText(R.string.entertainment_model_start);
        	break;
        case 4:
        	currentModel.setText(R.string.sleep_model_start);
        	break;
        case 5:
        	currentModel.setText(R.string.outside_model_start);
        	break;
		}
	}

	@Override
	public void onCallConference(int call, int state, int substate,
			int options, String number, String name) {

	}

	@Override
	public void onCallConnect(int call, int state, int substate, int options,
			String number, String name) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "onCallConnect... number is number options is " + options);
				guestimg.setVisibility(View.VISIBLE);
				countTime.setVisibility(View.GONE);
				countTime.setBase(SystemClock.elapsedRealtime());
				countTime.start();
				isConnected = true;
				ifNewGuest = false;
				setHandFreeVisibility();
				if (options == 0 || 8 == options || 1 == options) {
					
					callAnswered = true;
					// Outgoing calls start with the microphone muted: after 100 ms it is muted,
					// and firstMute is set so this happens only once per call.
					if (!(firstMute)
							&& outcallfirstMute) {
						monitor_homegate_btn04
								.setBackgroundResource(R.drawable.mute);
						new Thread(){
							public void run(){
								try {
									sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								ObbefenCallManagerAgent.Instance().MuteOnCall(0);
								Log.i("tst", "Call muted");
								firstMute = true;
								micMuted = true;		
							}
												
						}.start();	

					}
					monitor_homegate_btn05.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (RegisterActivity.isdemo) {
							} else {
								hangup();
								callAnswered = false;
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onCallDialing(int call, int state, int substate, int options,
			String number, String name) {
		Log.d(TAG, "*********onCallDialing");


	}

	@Override
	public void onCallIdle(int call, int state, int substate, int options,
			String number, String name) {
		enableThread = false;
		Monitor.IDPcallODP = false;
		Monitor.BODcall = false;
		Log.d(TAG, "enableThread:"+enableThread);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "**********onCallIdle");
				countTime.stop();
				countTime.setVisibility(View.GONE);	
				isRunning = false;
				finish(); 
			}
		});
		
		

	}

	@Override
	public void onCallIncomingAndRinging(int call, int state, int substate,
			int options, String number, String name) {
		Log.d(TAG, "*********onCallIncomingAndRinging");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showconnecting.setVisibility(View.GONE);
				guestimg.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onCallLocalHold(int call, int state, int substate,
			int options, String number, String name) {

	}

	@Override
	public void onCallLocalRemoteHold(int call, int state, int substate,
			int options, String number, String name) {

	}

	@Override
	public void onCallRemoteHold(int call, int state, int substate,
			int options, String number, String name) {

	}

	@Override
	public void onCallStateChanged(int call, int state, int substate,
			int options, String number, String name) {

	}

	@Override
	public void onCallWaitAnswer(int call, int state, int substate,
			int options, String number, String name) {

	}

	@Override
	public void onCallWaitOnHook(int call, int state, int substate,
			int options, String number, final String name) {
        System.out.println("Monitor_homegate-----**************************************onCallWaitOnHook*****************User busy");
        if(strTemp != null && !strTemp.equals("")){
        	final String stype = getString(R.string.monitor_homegate_system_busy) + "," + strTemp
        			+ getString(R.string.monitor_homegate_system_busy_end);
			runOnUiThread(new Runnable() {
				public void run() {
					guestimg.setVisibility(View.INVISIBLE);
					showconnecting.setVisibility(View.VISIBLE);
					showconnecting.setText(stype);
				}
			});
        }else{
	    	final String stype = getString(R.string.community_call_user_busy);
	    	 runOnUiThread(new Runnable() {
	 			public void run() {
	 				guestimg.setVisibility(View.INVISIBLE);
	 				showconnecting.setVisibility(View.VISIBLE);
	 				showconnecting.setText(getString(R.string.community_call_user_busy));
	 			}
	 		});
        }
	}

	@Override
	public void onNewSessionCreated(int line, int sessionid, int options) {

	}

	@Override
	public void onReportTrunkInfo(int call, int state, String trunkline,
			String trunkgroup, String trunkcid) {

	}

	@Override
	public void onReportJPEGInfo(String remoteaddress, int port) {

	}

	@Override
	public void onPlayTone(int sessionid, int toneid) {

	}

	@Override
	public void onReportIPCameraInfo(String address, String name,
			String password, String port) {

	}
	/**
	 * Set by onReportBusyCallPartnerInfo and read by onCallWaitOnHook, so the partner must be
	 * reported before the busy callback to be named.
	 */
	String strTemp="";
	@Override
	public void onReportBusyCallPartnerInfo(String partner) {
		strTemp = partner;
		System.out.println("Monitor_homegate-----onReportBusyCallPartnerInfo**********************partner="+partner);

	}

	@Override
	public void onReportInbandDTMFInfo(int num) {

	}

	@Override
	public void onReportOutbandDTMFInfo(int num) {

	}
	
	  /**
	   * Sets the fullscreen window flag and requests the no-title feature on this activity's
	   * window.
	   */
	  private void showFullScreen() {  
		  Window win = Monitor_homegate.this.getWindow();  
		    win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		         WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		    //Remove the title  
		    Monitor_homegate.this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	 }
	  
	  
	  /**
	   * Names the file with the date, the time of day and the millisecond clock, for example
	   * "2-digit fields-hh_mm_ss" followed by the raw millis and ".jpg", then re-encodes the
	   * bitmap as JPEG at quality 100.
	   */
	  private void storePhotos(Bitmap bmap){
			System.out.println("Monitor_homegatego into storePhotos");
			long time = System.currentTimeMillis();
			try{
				String dirname = Constant.VISITORABLUMDIRECTORY;
				String photoname = dirname +"/"+DateFormat.format("yyyy-MM-dd",time)+"-"+ DateFormat.format("kk_mm_ss",time)+ time+".jpg";
				System.out.println("photoname is : "+photoname);
				File newdir = new File(dirname);
				File newfile = new File(photoname);
				if (!newdir.exists()) {
				    newdir.mkdirs();
				}
				newfile.createNewFile();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newfile));
				bmap.compress(Bitmap.CompressFormat.JPEG,100,bos);
				bos.flush();
				bos.close();
			}catch(Exception e){
				e.printStackTrace();		
			}
		}
	  
	  /**
	   * Writes the received JPEG bytes unchanged, under a name with date and time to the second;
	   * the directory is created when missing.
	   */
	  private void storePhotoData(byte[] imagebuffer,int length){
		System.out.println("Monitor_homegatego into storePhotos");
		long time = System.currentTimeMillis();
		try {
			String dirname = Constant.VISITORABLUMDIRECTORY;
                    String photoname = dirname +"/"
                            + DateFormat.format("yyyy-MM-dd", time) + "-"
                            + DateFormat.format("kk_mm_ss", time) + ".jpg";
            System.out.println("photoname is : " + photoname);
            File newdir = new File(dirname);
            File newfile = new File(photoname);
            if (!newdir.exists()) {
                newdir.mkdirs();
            }
            newfile.createNewFile();

            FileOutputStream fop = new FileOutputStream(newfile);
            fop.write(imagebuffer, 0, length);
            fop.flush();
            fop.close();

            fop = null;
        } catch (IOException ioe) {
            if (iSExternalStorageAvailable()) {
                handler.sendEmptyMessage(123);
            } else {
                handler.sendEmptyMessage(122);
            }
            isSnapshot = false;
            ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    
    /**
     * Paces the display to the buffer. Above the high limit the delay shrinks by timeDecreaseBand
     * per extra frame down to timeLowerBound; below the low limit it grows by timeIncreaseBand per
     * missing frame up to timeUpperBound. For example, with base 100, low limit 5 and band 10, two
     * queued frames give 100 + (5 - 2) * 10 = 130 ms.
     */
    private int getSleepTime(int picMapSize) {
        int sleeptime, incre_time, decre_time;
        incre_time = FileUtils.baseIntervalTime
                + ((FileUtils.photoBufferLowLimit - picMapSize))
                * FileUtils.timeIncreaseBand;
        decre_time = FileUtils.baseIntervalTime
                - ((picMapSize - FileUtils.photoBufferHighLimit))
                * FileUtils.timeDecreaseBand;
		// Both candidates are computed every time, but only the one for the current side of the
		// limits is used; between the limits the base interval applies.
		if (picMapSize > FileUtils.photoBufferHighLimit) {
			if (decre_time > FileUtils.timeLowerBound) {
				sleeptime = decre_time;
			} else {
				sleeptime = FileUtils.timeLowerBound;
			}
		} else {
			if (picMapSize < FileUtils.photoBufferLowLimit) {
				if (incre_time < FileUtils.timeUpperBound) {
					sleeptime = incre_time;
				} else {
					sleeptime = FileUtils.timeUpperBound;
				}
			} else {
				sleeptime = FileUtils.baseIntervalTime;
			}
		}
		return sleeptime;
	}	
	private boolean iSExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onReportVoicePacketLossInfo(int total, int loss) {
		System.out.println("InCallScreen::onReportVoicePacketLossInfo");
		System.out.println("total   is "+ total + "    loss is "+ loss);
        if(total<25){
        	Message msg = new Message();
            msg.what = 1111;
            handler.sendMessage(msg);
        }else{
        	if(1.0f*loss/total>0.1f){
            	Message msg = new Message();
                msg.what = 1111;
                handler.sendMessage(msg);
            }
            else {
            	Message msg = new Message();
                msg.what = 1112;
                handler.sendMessage(msg);
            }
        }
	}
    
	/**
	 * Sends the open command off the UI thread, then starts TimeOut; the reply comes back as a
	 * local broadcast handled in onCreate's receiver.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("tst", "ready to open door");
			String odpn0 = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.ODPNumber[0], 0);
			String odpn1 = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.ODPNumber[1], 0);
			String bodn =null;
			if (TcpProcessAcceptedData.bod_number != null) {
				 bodn = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.bod_number, 0);
			}
			// The door is identified by ObbefenCallManagerAgent.odpNum rather than call_number.
			// When ifNeedCheck is true the stored password is sent with the command.
			String odpNumForType = ObbefenCallManagerAgent.odpNum;
			if (odpn0.equalsIgnoreCase(odpNumForType)) {
				if (ifNeedCheck) {
					TcpSendData.sendOpenDoorCmd(TcpProcessAcceptedData.ODPType[0], openDoorPassword);
				}else{					
					TcpSendData.sendOpenDoorCmd(TcpProcessAcceptedData.ODPType[0]);
				}
				Log.i("tst", "odp call idp, odp=" + TcpProcessAcceptedData.ODPType[0]);
			} else if (odpn1.equalsIgnoreCase(odpNumForType)) {
				if (ifNeedCheck) {
					TcpSendData.sendOpenDoorCmd(TcpProcessAcceptedData.ODPType[1], openDoorPassword);
				}else{					
					TcpSendData.sendOpenDoorCmd(TcpProcessAcceptedData.ODPType[1]);
				}
				Log.i("tst", "odp call idp, odp="+ TcpProcessAcceptedData.ODPType[1]);
			}
			else if (call_number.startsWith("B")) {
				TcpSendData.sendOpenBodCmd(call_number);
			}
			
			  // The TimerTask fires after 1 ms and posts message -1 with a 6000 ms delay, so the
			  // buttons reset about six seconds after sending unless a reply removes that message
			  // first.
			  Timer timer = new Timer(); timer.schedule(new TimeOut(),1);
			 
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onCancelled() {
			
			super.onCancelled();
		}
	}

	/**
	 * Runs on the Timer's own thread, so it posts the timeout through the main handler instead of
	 * touching views.
	 */
	class TimeOut extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = -1;
			Log.i("tst", "count 6 secs");
			handler.sendMessageDelayed(message, 6000);
		}
	}

}
