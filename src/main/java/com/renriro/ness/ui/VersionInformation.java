/*
 * Shows the stored phone number, the app version and the Android release, and lets the user reset
 * the app to its defaults after a confirmation and a security password check. A click opens a
 * confirmation dialog, then a password dialog, whose OK button sends the password over TCP, shows
 * a spinner and starts a polling loop on the handler. The receiver turns the local broadcast
 * "20506" into either a success message or an immediate failure. Success runs resetToDefault,
 * which ends the activity; failure or timeout shows a toast and also finishes it. The receiver and
 * the handler share count and flag, and results only arrive while registerReceiver is in effect.
 */
package com.renriro.ness.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.ness.EhomeApplication;
import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.adapter.EhomeDialog;
import com.renriro.ness.service.ControlService;
import com.renriro.ness.service.NotifyService;
import com.renriro.ness.service.RingService;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

public class VersionInformation extends SubContent implements View.OnClickListener {
	private static final String TAG = "VersionInformation";
	private TextView phoneNumber, apVersion, fpgaVersion;
	private Button retrieveButton;
	private int count = 0;
	private boolean flag = false;
	private ProgressDialog progressDialog = new ProgressDialog(mContext);
	NotificationManager m_NotificationManager;
	public VersionInformation(Context context, View view) {
		super(context, view);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
	}

	@Override
	public void bind() {
		retrieveButton = (Button) mView
				.findViewById(R.id.iv_version_information_retrieve);
		// In demo mode the button gets no listener, so the reset flow cannot start.
		if (!RegisterActivity.isdemo)
			retrieveButton.setOnClickListener(this);
		phoneNumber = (TextView) mView
				.findViewById(R.id.tv_version_phone_number);
		phoneNumber.setText(FileUtils.getIniKey(Constant.PHONENUM));

		apVersion = (TextView) mView.findViewById(R.id.tv_version_ap_version);
		fpgaVersion = (TextView) mView
				.findViewById(R.id.tv_version_fpga_version);
		apVersion.setText(Constant.SOFTWARE_VERSION);

		// An empty release string falls back to a fixed "Android2.2" label; otherwise "Android" is
		// prefixed, e.g. release "4.4" shows "Android4.4".
		if ("".equals(Build.VERSION.RELEASE))
			fpgaVersion.setText("Android2.2");
		else
			fpgaVersion.setText("Android"
					+ Build.VERSION.RELEASE);
		m_NotificationManager = (NotificationManager) mContext
		.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		
	}

	
	@Override
	public void onClick(View v) {
		final EditText mEditText = new EditText(mContext);
		mEditText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mEditText.setHint(R.string.security_password);
		mEditText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		final EhomeDialog dialog = new EhomeDialog(mContext, mEditText);
		dialog.setTitle(R.string.version_title).setOnPositiveClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TcpSendData.sendCheckSecurityPasswordCmd(mEditText
								.getText().toString());
						progressDialog.show();
						progressDialog.setContentView(new ProgressBar(mContext));
						// Resets the poll state from any earlier attempt, so an old count of 20 or
						// a true flag cannot end the new check at once. The first 9999 starts the
						// loop: 20 reschedules at 500 ms give about 10 s before failure.
						count = 0;
						flag = false;
						handler.sendEmptyMessage(9999);
						dialog.dimiss();
					}
				}).setOnNegativeButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dimiss();
			}
		});

		// This confirmation dialog is shown first; the password dialog built above only appears
		// once the user confirms here.
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.reset_default_prompt)
				.setPositiveButton(R.string.reset_default_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface confirmDialog,
									int which) {
								dialog.show();
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface confirmDialog, int which) {
						return;
					}
				}).create().show();
	}

	/**
	 * Wipes stored settings and clears the phone field. It cancels notifications by fixed IDs,
	 * clears the demo registration keys in demo mode and stops the four services. Last, it marks
	 * the application as exiting and finishes the hosting activity, which must be an
	 * EhomeUIActivity.
	 */
	private void resetToDefault() {
		FileUtils.reset2default();
		phoneNumber.setText("");
		// Decrements a shared counter kept in Constant, alongside cancelling the notifications.
		Constant.NOTIFYSTATUS--;
		m_NotificationManager.cancel(0);
		m_NotificationManager.cancel(98765);
		m_NotificationManager.cancel(R.layout.change_camera_name);
		m_NotificationManager.cancel(R.drawable.activate_bg);
		m_NotificationManager.cancel(R.drawable.activate_on);
		m_NotificationManager.cancel(R.drawable.launcher_72);

		if (RegisterActivity.isdemo) {
			FileUtils.setIniKey("isdemo", "");
			FileUtils.setIniKey(Constant.REGISTER, "0");
		}
		stopService();
		((EhomeApplication) ((EhomeUIActivity) mContext)
				.getApplication()).setExit(true);
		((EhomeUIActivity) mContext)
		.finish();
	}

	private void stopService() {
		mContext.stopService(new Intent(mContext,NotifyService.class));
		mContext.stopService(new Intent(mContext,RingService.class));
		mContext.stopService(new Intent(mContext,TcpAcceptData.class));
		mContext.stopService(new Intent(mContext,ControlService.class));
	}
	
	private Handler handler = new handler();

	// 9999 polls every 500 ms for the password check result, giving up after 20 tries;
	// 20506 means the check succeeded.
	private class handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9999:
				// Once flag is set by a success, any 9999 poll still queued does nothing, so a
				// late poll cannot report failure after a reset.
				if (!flag)
					if (count != 20) {
						handler.sendEmptyMessageDelayed(
								9999, 500);
						count++;
					} else {
						Log.e(TAG, "get data fail");
						Toast.makeText(mContext, R.string.get_data,
								Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
						((EhomeUIActivity) mContext).finish();
					}
				break;
			case 20506:
				progressDialog.dismiss();
				flag = true;
				resetToDefault();
				break;
			}
			// Message codes reuse the broadcast action number: 20506 is both the action and the
			// success message.
			super.handleMessage(msg);
		}
	}

	private BroadcastReceiver broadcastReceiver;

	@Override
	public void registerReceiver() {
		broadcastReceiver = new receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("20506");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				broadcastReceiver, filter);
		super.registerReceiver();
	}

	@Override
	public void unregisterReceiver() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				broadcastReceiver);
		super.unregisterReceiver();
	}

	private class receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean res = intent.getBooleanExtra("result", false);
			if (res) {
				Log.i(TAG, "intent extra res is true");
				handler.sendEmptyMessage(20506);
			} else {
				Log.d(TAG, "intent extra res is false");
				// Forcing count to 20 and dropping queued polls makes the fresh 9999 take the
				// failure branch at once instead of waiting out the timeout.
				count = 20;
				handler.removeMessages(9999);
				handler.sendEmptyMessage(9999);
			}
		}
	}
}
