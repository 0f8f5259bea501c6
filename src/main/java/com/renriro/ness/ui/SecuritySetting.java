/*
 * Shows a grid of eight settings entries; each position opens EhomeUIActivity with a layout id and
 * a SubContent class name as extras. onStart sends the user to registration when the register key
 * is not "1", otherwise it asks the device to check registration and synchronize. onStart and
 * onStop move Constant.NOTIFYSTATUS down and up and broadcast a notification refresh. onResume
 * registers a local receiver for device status actions and onPause unregisters it. The receiver
 * updates the current-mode label, handles the password-change result and closes this screen in
 * some alarm states. mProgressHandler gives a progress dialog a 10-second timeout.
 */
package com.renriro.ness.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.EhomeApplication;
import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.adapter.EhomeDialog;
import com.renriro.ness.adapter.ImgAdapter;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

public class SecuritySetting extends Activity {
	private RelativeLayout relativeLayout;
	private Button currentModel;
	private Button mBSGohome;
	private Button goback;
	private EhomeDialog dialog;
	/**
	 * Static flag, true from onResume until onDestroy, that other code can read to tell whether
	 * this screen is alive.
	 */
	public static boolean isRunning = false;
	private ProgressDialog progressDialog;
	private Toast mToast;
	/**
	 * Message codes for mProgressHandler: show_dialog arms the timeout and clear_dialog fires it.
	 */
	private static final int clear_dialog = 0;
	private static final int show_dialog = 1;
	private String s1;
	private String s2;
	private String[] value;
	/**
	 * Icons are paired by index with mItemTexts in onCreate and with the switch positions in the
	 * grid click handler, so all three must change together.
	 */
	private int[] mItemImgIds = {
			R.drawable.img1060,R.drawable.img1061,R.drawable.updateregisterversion,R.drawable.img1391,
			R.drawable.img1056,
			R.drawable.img1185,R.drawable.img1053,R.drawable.power_saving_mode };
	private GridView mGridView ;

	/**
	 * Receiving show_dialog schedules clear_dialog 10000 ms later. When clear_dialog arrives, it
	 * dismisses the progress dialog and shows a toast. A successful password result removes the
	 * pending clear_dialog first, so the timeout toast does not appear.
	 */
	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == clear_dialog) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
		
				Toast.makeText(getApplicationContext(), R.string.get_data, Toast.LENGTH_LONG).show();
			}else{
				Message message = obtainMessage(clear_dialog);
				mProgressHandler.sendMessageDelayed(message, 10000);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.security_setting);	
		
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		progressDialog = new ProgressDialog(this);
		
		String[] mItemTexts = {
				getString(R.string.setting_item2),getString(R.string.setting_item7),getString(R.string.setting_item8),
				getString(R.string.setting_item5),getString(R.string.volume_setting),
				getString(R.string.setting_item4),getString(R.string.setting_item0),getString(R.string.setting_item9)
		};
		
		relativeLayout = (RelativeLayout) findViewById(R.id.s_s);
		currentModel = (Button) findViewById(R.id.home_outsecurity);
		
		mBSGohome = (Button) findViewById(R.id.ss_setting_gohome);
		mBSGohome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				startActivity(new Intent(SecuritySetting.this, EhomeActivity.class));
				finish();
			}
		});
		
		goback = (Button) findViewById(R.id.ss_goback);
		goback.setVisibility(View.INVISIBLE);
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		mGridView = (GridView) findViewById(R.id.sec_setting);
		mGridView.setAdapter(new ImgAdapter(this,mItemImgIds,mItemTexts));
	
		// Positions map as follows: 0 ring, 1 background, 2 registration update, 3 card reader, 4
		// volume, 5 version, 6 external phone display, 7 power save. Every handled position
		// retargets mIntent or builds a new intent for EhomeUIActivity.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				System.out.println("position"+position);
				Intent mIntent = new Intent(SecuritySetting.this,SettingActivity.class);
				switch (position) {
				
				
				// Only positions 6 and 7 set the EhomeUIActivity static flags before launching;
				// the other positions leave whatever values those flags already hold.
				case 7:
					EhomeUIActivity.isNeedGoBack = true;
					EhomeUIActivity.isNeedMakeCall = false;
					Intent mIntent1 = new Intent(SecuritySetting.this,EhomeUIActivity.class);
					mIntent1.putExtra(Constant.LAYOUTID, R.layout.power_save);
					mIntent1.putExtra(Constant.CLASSNAME, PowerSaveSetting.class.getName());					
					startActivity(mIntent1);
					break;
					
				case 6:
					EhomeUIActivity.isNeedGoBack = true;
					EhomeUIActivity.isNeedMakeCall = false;
					Intent mIntent2 = new Intent(SecuritySetting.this,EhomeUIActivity.class);
					mIntent2.putExtra(Constant.LAYOUTID, R.layout.display_ext_phone);
					mIntent2.putExtra(Constant.CLASSNAME, DisplayExtPhone.class.getName());					
					startActivity(mIntent2);
					break;	
					
				case 5:
					mIntent.setClass(SecuritySetting.this, EhomeUIActivity.class);
					mIntent.putExtra(Constant.LAYOUTID, R.layout.version_information);
					mIntent.putExtra(Constant.CLASSNAME, VersionInformation.class.getName());
					startActivity(mIntent);
					break;
				
				case 3:
					mIntent.putExtra(Constant.LAYOUTID, R.layout.card_reader);
					mIntent.putExtra(Constant.CLASSNAME, CardReader.class.getName());
					mIntent.setClass(SecuritySetting.this, EhomeUIActivity.class);
					startActivity(mIntent);
					break;
					
				case 0:
					
					mIntent.putExtra(Constant.LAYOUTID, R.layout.ring_setting);
					mIntent.putExtra(Constant.CLASSNAME, RingSetting.class.getName());					
					mIntent.setClass(SecuritySetting.this, EhomeUIActivity.class);
					startActivity(mIntent);
					break;
				case 1:
					mIntent.setClass(SecuritySetting.this, EhomeUIActivity.class);
					mIntent.putExtra(Constant.LAYOUTID, R.layout.setbackground);
					mIntent.putExtra(Constant.CLASSNAME, SetBackground.class.getName());
					startActivity(mIntent);
					break;
				case 4:
					mIntent.putExtra(Constant.LAYOUTID, R.layout.volume_setting);
					mIntent.putExtra(Constant.CLASSNAME, VolumeSetting.class.getName());
					mIntent.setClass(SecuritySetting.this, EhomeUIActivity.class);
					startActivity(mIntent);
					break;
					
				case 2:
					mIntent.setClass(SecuritySetting.this, EhomeUIActivity.class);
					mIntent.putExtra(Constant.LAYOUTID, R.layout.register);
					mIntent.putExtra(Constant.CLASSNAME, UpdateRegisterInfo.class.getName());
					startActivity(mIntent);
					break;					
				}
				
			}
		});
		
	}	
	public void setView(){
		
	}
	/**
	 * Reuses one Toast so that a new message replaces the visible one instead of queuing behind
	 * it.
	 */
	private void showToast(int resId){
		mToast.setText(resId);
		mToast.show();
	}

	@Override
	protected void onStart() {
		// Paired with the increment in onStop so the counter reflects whether this screen is in
		// the foreground; the broadcast tells listeners to refresh the notification.
		Constant.NOTIFYSTATUS--;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification show action"));
		if (!RegisterActivity.isdemo) {
			// An unregistered device is redirected to RegisterActivity and this screen finishes
			// before any command is sent.
			if (!FileUtils.getIniKey(Constant.REGISTER).equalsIgnoreCase("1")) {
				startActivity(new Intent(this, RegisterActivity.class));
				finish();
			} else {
				Log.i("clo", "query current mode");
				TcpSendData.sendCheckSocketRegisterCmd();
				TcpSendData.sendSynchronizeDeviceCmd();
			}
		}
		
		// Closes this screen when the application has been flagged to exit.
		EhomeApplication mApp = (EhomeApplication)getApplication();
		if (mApp.isExit()) {
			finish();
		}
		super.onStart();
	}
	@Override
	protected void onStop() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Records this class as the last activity stopped, alongside the notification counter
		// update.
		Constant.ACTIVITYCLASS = getClass();
		Constant.NOTIFYSTATUS++;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification show action"));
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Unregisters the same myReceiver instance that onResume registers, so the pair must stay
		// in onPause and onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The action strings must match what the network layer broadcasts; "20480" is tested in
		// the receiver but not registered here, so that branch never runs.
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("20505");
		myFilter.addAction("20501");
		myFilter.addAction("-28670");
		myFilter.addAction("20515");
		myFilter.addAction("obbefen.broadcast.finishsetting");
		myFilter.addAction("-28671");
		myFilter.addAction("SIP has Register");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, myFilter);
		if(!RegisterActivity.isdemo){
		}
		// Applies the saved background on every resume so that a change made in SetBackground
		// shows when the user returns.
		FileUtils.setBackground(relativeLayout);
		isRunning = true;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		isRunning = false;
		Log.i("clo", "SettingActivity destroyed");
		super.onDestroy();
	}

	private class SettingReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Dismisses the progress dialog and shows the stored dialog when one exists; in demo
			// mode this action is ignored.
			if (action.equals("20515")) {
				if (!RegisterActivity.isdemo) {	
					progressDialog.dismiss();
					if (dialog != null) {
						dialog.show();
					}
				}
			} else if (action.equals("20505")) {
				// Only a true result dismisses the progress dialog and cancels the timeout; a
				// false result leaves both running until the 10-second timeout fires.
				boolean result = intent.getBooleanExtra("result", false);
				if (result) {
					progressDialog.dismiss();
					mProgressHandler.removeMessages(0);
					showToast(R.string.setting_update_pwd);
				}
			} else if (action.equals("20501")) {
				setCurrentMode();
			} else if (action.equals("-28670")) {
				// Finishes this screen as soon as one point is set to 2 or 3 in the current mode
				// while its alarm status is not 1. setCurrentMode still runs after the loop.
				for (int i = 0; i < TcpProcessAcceptedData.DPNumber; i++) {
					byte dpsetting = TcpProcessAcceptedData.DPSettingStatus[TcpProcessAcceptedData.currentSecurityMode][i];
					byte currentalarm = TcpProcessAcceptedData.DPAlarmStatus[i];
					if (dpsetting == 2 || dpsetting == 3) {
						// alarm
						if (currentalarm != 1) {
							finish();
							break;
						}
					}
				}
				setCurrentMode();
				
			} else if (action.equals("obbefen.broadcast.finishsetting")) {
				Log.i("clo", "closing SettingActivity");
				finish();
			} else if (action.equals("-28671")) {
				// Same check as above, but it is skipped when the current mode is 0 and it does
				// not refresh the label.
				if(TcpProcessAcceptedData.currentSecurityMode != 0){
					for (int i = 0; i < TcpProcessAcceptedData.DPNumber; i++) {
						byte dpsetting = TcpProcessAcceptedData.DPSettingStatus[TcpProcessAcceptedData.currentSecurityMode][i];
						byte currentalarm = TcpProcessAcceptedData.DPAlarmStatus[i];
						if (dpsetting == 2 || dpsetting == 3) {
							// alarm
							if (currentalarm != 1) {
								finish();
								break;
							}
						}
					}
				}
			} else if (action.equalsIgnoreCase("20480")) {
			} else if ("SIP has Register".equals(action)) {
			}
		}		
	}
	
	/**
	 * Mismatched new and confirm values only show a toast. Otherwise the progress dialog and its
	 * timeout start, and the result arrives later as action "20505".
	 */
	private void updatePassword(String mOld, String mNew,String mConfirm){
		if (!mNew.equals(mConfirm)) {
			showToast(R.string.setting_new_wrong);
		} else {
			showProcessDialog();
			TcpSendData.sendChangeSecurityPasswordCmd(mOld, mNew);	
		}
	}
	/**
	 * Sending show_dialog arms the 10-second timeout in mProgressHandler.
	 */
	private void showProcessDialog(){
		progressDialog.show();
		progressDialog.setContentView(new ProgressBar(this));
		mProgressHandler.sendEmptyMessage(show_dialog);
	}

	/**
	 * Created with the activity so that the same instance is passed to both registerReceiver and
	 * unregisterReceiver.
	 */
	SettingReceiver myReceiver = new SettingReceiver();
	private void setCurrentMode(){
		// Modes 0 to 5 each select a label; any other value leaves the current text unchanged.
		switch (TcpProcessAcceptedData.currentSecurityMode) {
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Launches the home screen for the home key, then still passes the event on to the default
		// handling.
		if (KeyEvent.KEYCODE_HOME == keyCode) {  
			Intent i = new Intent(Intent.ACTION_MAIN); 
			i.addCategory(Intent.CATEGORY_HOME);  
			startActivity(i);  
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
