package com.renriro.ness.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.renriro.ness.R;
import com.renriro.ness.network.TcpProcessAcceptedData;

/**
 * The door choice of the open-door key: the first press opens this screen, the user picks the
 * front or back door, and the next press opens the chosen door (NotifyService sends it and closes
 * this screen).
 */
public class HotKeyOpenDoor extends Activity implements View.OnClickListener {
	/** True while the screen is shown. */
	public static boolean isRunning = false;
	/** The chosen door: 0 none yet, else TcpSendData.doorId_frontDoor or doorId_backDoor. */
	public static byte doorType = 0;

	private TextView mTitle;
	private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotkey_opendoor_confirm);
		setTitle(R.string.hk_title_open_door);
		isRunning = true;
		doorType = 0;
		mTitle = (TextView) findViewById(R.id.hk_title);
		View front = findViewById(R.id.hk_front);
		View back = findViewById(R.id.hk_back);
		front.setOnClickListener(this);
		back.setOnClickListener(this);
		findViewById(R.id.hk_cancel).setOnClickListener(this);
		// Only doors the box reports as registered are offered.
		front.setVisibility(registered(TcpSendData.doorId_frontDoor) ? View.VISIBLE : View.GONE);
		back.setVisibility(registered(TcpSendData.doorId_backDoor) ? View.VISIBLE : View.GONE);
		if (front.getVisibility() == View.GONE && back.getVisibility() == View.GONE) {
			mTitle.setText(R.string.hk_nogates);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(mCloseReceiver,
				new IntentFilter("obbefen.broadcast.closedialog"));
	}

	private static boolean registered(byte door) {
		for (int i = 0; i < TcpProcessAcceptedData.ODPNum; i++) {
			if (TcpProcessAcceptedData.ODPType[i] == door && TcpProcessAcceptedData.ODPRegisterStatus[i] == 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hk_front:
			doorType = TcpSendData.doorId_frontDoor;
			mTitle.setText(R.string.hk_wait);
			break;
		case R.id.hk_back:
			doorType = TcpSendData.doorId_backDoor;
			mTitle.setText(R.string.hk_wait);
			break;
		default:
			doorType = 0;
			Monitor_homegate.secondTimes = false;
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
		isRunning = false;
		super.onDestroy();
	}
}
