/*
 * Settings screen with a three-item grid, where the security item asks for a password and the
 * about item opens a version-information screen. Actions that send a command over TCP show a
 * spinner through showProcessDialog(), and mProgressHandler schedules a timeout that dismisses it.
 * Results come back as local broadcasts to SettingReceiver, which is registered only between
 * onResume() and onPause(). The receiver either ends the spinner, opens SecuritySetting, refreshes
 * the security-mode label from TcpProcessAcceptedData, or finishes the activity. onStart() and
 * onStop() adjust a shared counter in Constant and announce each change.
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
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.adapter.EhomeDialog;
import com.renriro.ness.adapter.ImgAdapter;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.DataConversion;
import com.renriro.ness.utils.FileUtils;

import java.util.ArrayList;

public class SettingActivity extends Activity {
	private static final String TAG = "SettingActivity";
	private GridView mGridView;
	private Button currentModel, mIVGohome;
	/**
	 * Indexed the same way as mItemTexts in onCreate and as the switch positions in the grid click
	 * listener, so the three must stay in the same order and length.
	 */
	private int[] mItemImgIds = { R.drawable.bas_setting, R.drawable.sec_setting, R.drawable.img1185 };
	private Toast mToast, toast;
	/**
	 * Static flag set in every onResume() and cleared only in onDestroy(), so it stays true while
	 * the activity is paused or stopped.
	 */
	public static boolean isRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("clo", "SettingActivity created");
		// Must run before setContentView(), because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		// Each toast is created once and then reused with setText(), so a new message replaces the
		// one on screen instead of queueing behind it.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		progressDialog = new ProgressDialog(this);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		String[] mItemTexts = { getString(R.string.setting_0), getString(R.string.setting_1), getString(R.string.setting_item4) };
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_setting);
		mGridView = (GridView) findViewById(R.id.gv_setting);
		currentModel = (Button) findViewById(R.id.home_outsecurity);
		mIVGohome = (Button) findViewById(R.id.ibtn_setting_gohome);
		mIVGohome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes back to the home screen by starting it explicitly, and finishing this
				// activity so it does not stay on the back stack.
				SettingActivity.this.startActivity(new Intent(SettingActivity.this, EhomeActivity.class));
				SettingActivity.this.finish();
			}
		});

		mGridView.setAdapter(new ImgAdapter(this, mItemImgIds, mItemTexts));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("position" + position);
				Intent mIntent = new Intent(SettingActivity.this, SettingActivity.class);
				// Position 0 falls through to default and does nothing here; 1 is the security
				// password prompt and 2 the about screen.
				switch (position) {
				case 1: // security setting
					// In demo mode the security item ignores the tap, so no dialog appears and no
					// command is sent.
					if (RegisterActivity.isdemo)
						break;
					final EditText et = new EditText(SettingActivity.this);
					et.setHint(R.string.security_password);
					et.setTransformationMethod(PasswordTransformationMethod.getInstance());
					et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					final EhomeDialog dialog = new EhomeDialog(SettingActivity.this, et);
					dialog.setTitle(R.string.input_password).setOnPositiveClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							String pwd = et.getText().toString();
							// Shows the spinner and sends the check; the "20506" branch of
							// SettingReceiver either opens SecuritySetting or shows the
							// invalid-password toast, otherwise the handler timeout clears the
							// spinner.
							validPassword(pwd);
							dialog.dimiss();
						}
					}).setOnNegativeButtonClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							dialog.dimiss();
						}
					}).show();
					break;
				case 2: // about
					// The intent was built for SettingActivity and is retargeted here; the layout
					// id and class name travel as extras for EhomeUIActivity to use.
					mIntent.setClass(SettingActivity.this, EhomeUIActivity.class);
					mIntent.putExtra(Constant.LAYOUTID, R.layout.version_information);
					mIntent.putExtra(Constant.CLASSNAME, VersionInformation.class.getName());
					startActivity(mIntent);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Prefilled text for the delay dialog, rebuilt on each call of showSettingDelayTime().
	 */
	private String defaultTimeDelay;
	
	/**
	 * Set to the last loop index whenever the delay is positive, e.g. DPNumber 8 with DPDelayTime
	 * 30 gives "30" and 7; with a delay of 0 both stay at their defaults "0" and 0.
	 */
	private int defaultDpposition;
	private void showSettingDelayTime() {
		ArrayList<String> dpnameArrays = new ArrayList<String>();
		defaultTimeDelay = "0";
		defaultDpposition = 0;
		for (int i = 0; i < TcpProcessAcceptedData.DPNumber; i++) {
			if (TcpProcessAcceptedData.DPDelayTime>0){
				defaultTimeDelay = String.valueOf(TcpProcessAcceptedData.DPDelayTime);
				defaultDpposition = i;
			}
			// Each name is decoded from its byte array using the matching entry of DPNameLength,
			// so the two arrays must both cover DPNumber entries.
			dpnameArrays.add(DataConversion.UTF8ByteToString(TcpProcessAcceptedData.DPName[i], TcpProcessAcceptedData.DPNameLength[i]));
		}
		final EditText timeDelay = new EditText(this);
		timeDelay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		timeDelay.setText(defaultTimeDelay);
		final EhomeDialog setTimeDialog = new EhomeDialog(this, timeDelay);
		setTimeDialog.setTitle(R.string.set_time_delay).setOnPositiveClickListener(new View.OnClickListener() {
			short dpdelaytime = 0;
			public void onClick(View v) {
				Log.v("timeDelay.getText()", timeDelay.getText().toString());
				// Reads the text as a base-10 short, e.g. "45" becomes 45.
				dpdelaytime = Short.parseShort(timeDelay.getText().toString(), 10);
				Log.v("dpdelaytime", dpdelaytime+"");
				setTimeDialog.dimiss();
				showProcessDialog();
				// The dialog is closed and the spinner shown before the command goes out, and the
				// command carries the current security mode with point byte 0.
				TcpSendData.sendSetDPDelayTimeCmd(TcpProcessAcceptedData.currentSecurityMode, (byte) 0, dpdelaytime);
			}
		}).setOnNegativeButtonClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setTimeDialog.dimiss();
			}
		}).show();
	}
	
	/**
	 * Demo counterpart with a fixed prefill of "30"; both buttons only close the dialog, so
	 * nothing is sent.
	 */
	private void showDemoSettingDelayTime() {
		ArrayList<String> dpnameArrays = new ArrayList<String>();
		for (int i = 0; i < 8; i++) {
			dpnameArrays.add("detect point " + i);
		}
		final EditText timeDelay = new EditText(this);
		timeDelay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		timeDelay.setText("30");
		final EhomeDialog setTimeDialog = new EhomeDialog(this, timeDelay);
		setTimeDialog.setTitle(R.string.set_time_delay).setOnPositiveClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setTimeDialog.dimiss();
			}
		}).setOnNegativeButtonClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setTimeDialog.dimiss();
			}
		}).show();
	}

	/**
	 * Checks run in order and only the first failure is reported, e.g. old "a", new "1", confirm
	 * "2" yields setting_new_wrong; success of the change shows up in the "20505" branch of
	 * SettingReceiver.
	 */
	private void updatePassword(String mOld, String mNew, String mConfirm) {
		if ("".equals(mOld)) {
			showToast(R.string.setting_old_empty);
		} else if ("".equals(mNew) || !mNew.equals(mConfirm)) {
			showToast(R.string.setting_new_wrong);
		} else {
			showProcessDialog();
			TcpSendData.sendChangeSecurityPasswordCmd(mOld, mNew);
		}
	}

	private void validPassword(String pwd) {
		showProcessDialog();
		TcpSendData.sendCheckSecurityPasswordCmd(pwd);
	}

	/**
	 * Created in onCreate and reused for every command, so repeated show() calls reuse one dialog.
	 */
	private ProgressDialog progressDialog;
	private static final int show_dialog = 1;
	private static final int clear_dialog = 0;
	
	/**
	 * Message codes: 44444 ends a successful wait and cancels the pending timeout, 9999 and
	 * clear_dialog end a failed one, and anything else, including show_dialog, arms the timeout.
	 */
	private Handler mProgressHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Removing clear_dialog here is what stops the delayed timeout from later showing a
			// get_data toast after success.
			if (msg.what == 44444) {
				mProgressHandler.removeMessages(9999);
				mProgressHandler.removeMessages(clear_dialog);
				progressDialog.dismiss();
			} else if (msg.what == 9999) {
				Log.e(TAG, "get data fail");
				SettingActivity.this.showToast(R.string.get_data);
				dimssProcessDialog();
			} else if (msg.what == clear_dialog) {
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.get_data, Toast.LENGTH_LONG).show();
			} else {
				// time out the progress dialog after GETDATATIMEOUT, 10 seconds
				Message message = Message.obtain(mProgressHandler, clear_dialog);
				// Each showProcessDialog() call arms its own delayed clear_dialog message.
				mProgressHandler.sendMessageDelayed(message, Constant.GETDATATIMEOUT);
			}

		}
	};

	private void showProcessDialog() {
		progressDialog.show();
		// The bare ProgressBar is set after show(), because the dialog builds its own layout when
		// it is first shown and would replace content set earlier.
		progressDialog.setContentView(new ProgressBar(SettingActivity.this));
		mProgressHandler.sendEmptyMessage(show_dialog);
	}

	/**
	 * Uses the shared mToast, so a rapid second message replaces the first.
	 */
	private void showToast(int resId) {
		mToast.setText(resId);
		mToast.show();
	}

	/**
	 * The counter goes down when this screen becomes visible and up again in onStop(), and each
	 * change is broadcast so listeners can re-read it.
	 */
	protected void onStart() {
		Constant.NOTIFYSTATUS -= 1;
		LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent("notification show action"));
		super.onStart();
	}

	protected void onStop() {
		// Records this class as the last stopped activity before the counter is raised.
		Constant.ACTIVITYCLASS = this.getClass();
		Constant.NOTIFYSTATUS += 1;
		LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent("notification show action"));
		super.onStop();
	}

	protected void onPause() {
		// Pairs with the registration in onResume(), so broadcasts are handled only while this
		// activity is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		super.onPause();
	}

	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("20505");
		filter.addAction("20501");
		filter.addAction("-28670");
		filter.addAction("20506");
		filter.addAction("obbefen.broadcast.finishsetting");
		filter.addAction("-28671");
		// These six actions are the ones SettingReceiver dispatches on from here.
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);
		boolean isdemo = RegisterActivity.isdemo;
		// Reapplied on every resume, so a background changed elsewhere shows up on return.
		FileUtils.setBackground(relativeLayout);
		isRunning = true;
		super.onResume();
	}

	protected void onDestroy() {
		isRunning = false;
		progressDialog.dismiss();
		// Drops any pending timeout so it cannot toast after the activity is gone.
		mProgressHandler.removeCallbacksAndMessages(null);
		Log.i("clo", "SettingActivity destroyed");
		super.onDestroy();
	}

	/**
	 * Callers that must also cancel the timeout remove message 0 themselves before calling this.
	 */
	private void dimssProcessDialog() {
		progressDialog.dismiss();
		mProgressHandler.removeMessages(10000);
	}

	/**
	 * A single instance, so the unregister in onPause() matches the register in onResume().
	 */
	SettingReceiver myReceiver = new SettingReceiver();

	private class SettingReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// A missing "result" extra counts as failure.
			boolean res = intent.getBooleanExtra("result", false);
			String action = intent.getAction();
			if ("DDD".equals(action)) {
				if (TcpProcessAcceptedData.tokenStatus) {
					System.out.println("------------" + res + "------------");
					if (res) {
						EhomeUIActivity.getToken = true;
					} else {
						mProgressHandler.removeMessages(9999);
						mProgressHandler.removeMessages(0);
						EhomeUIActivity.getToken = false;
						Log.d(TAG, "get ACK_IDP_TO_MFCB_TOKEN_OPERATION fail");
						toast.setText(R.string.token_fail);
						toast.show();
						dimssProcessDialog();
					}
				}
			} else if ("20506".equals(action)) {
				// A failed check removes the pending timeout and closes the spinner; success sends
				// 44444 for the same cleanup and then opens SecuritySetting.
				if (!res) {
					SettingActivity.this.showToast(R.string.ehome_pwd_invalid);
					mProgressHandler.removeMessages(0);
					dimssProcessDialog();
				} else {
					mProgressHandler.sendEmptyMessage(44444);
					startActivity(new Intent(SettingActivity.this, SecuritySetting.class));
				}
			} else if (action.equals("20505")) {
				// Only success is acted on; a false result leaves the spinner for the timeout to
				// clear.
				boolean result = intent.getBooleanExtra("result", false);
				if (result) {
					progressDialog.dismiss();
					SettingActivity.this.showToast(R.string.setting_update_pwd);
				}
			} else if (action.equals("20501")) {
				setCurrentMode();
			} else if (action.equals("-28670")) {
				// Finishes at the first detection point whose setting status in the current mode
				// is 2 or 3 while its alarm status is not 1; the label is refreshed either way.
				for (int i = 0; i < TcpProcessAcceptedData.DPNumber; i++) {
					byte status = TcpProcessAcceptedData.DPSettingStatus[TcpProcessAcceptedData.currentSecurityMode][i];
					byte alarm = TcpProcessAcceptedData.DPAlarmStatus[i];
					if ((status == 2 || status == 3) && alarm != 1) {
						SettingActivity.this.finish();
						break;
					}
				}
				setCurrentMode();
				return;
			} else if (action.equals("obbefen.broadcast.finishsetting")) {
				// Lets other components close this screen by broadcasting this action.
				Log.i("clo", "closing SettingActivity");
				SettingActivity.this.finish();
			} else if (action.equals("-28671")) {
				// Same check as the "-28670" branch, skipped when the mode is 0 and without
				// refreshing the label.
				if (TcpProcessAcceptedData.currentSecurityMode != 0) {
					for (int i = 0; i < TcpProcessAcceptedData.DPNumber; i++) {
						byte status = TcpProcessAcceptedData.DPSettingStatus[TcpProcessAcceptedData.currentSecurityMode][i];
						byte alarm = TcpProcessAcceptedData.DPAlarmStatus[i];
						if ((status == 2 || status == 3) && alarm != 1) {
							SettingActivity.this.finish();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Modes 0 to 5 each map to a label on currentModel; any other value leaves the current text
	 * unchanged.
	 */
	private void setCurrentMode() {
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
		default:
			break;
		}
	}

	/**
	 * Root layout whose background FileUtils.setBackground() resets in onResume().
	 */
	private RelativeLayout relativeLayout;
}
