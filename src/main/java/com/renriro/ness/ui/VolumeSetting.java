/*
 * Shows a two-item grid. The first item opens a dialog for the front and back door speaker volumes
 * (0–9) and a do-not-disturb switch; the second starts the AudioParameter activity. Outside demo
 * mode, the first item sends two volume queries and shows a progress dialog. The volume dialog
 * only appears when the local broadcast "20515" arrives, and the receiver preselects the spinners
 * from the volumes held in TcpProcessAcceptedData. Confirming sends adjust commands built from the
 * spinner positions and stores the DND choice in the ini file and in RegisterActivity.
 * unregisterReceiver also dismisses both dialogs.
 */
package com.renriro.ness.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.adapter.EhomeDialog;
import com.renriro.ness.adapter.ImgAdapter;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

public class VolumeSetting extends SubContent implements View.OnClickListener {

	private GridView mGridView;
	/**
	 * Message codes for mProgressHandler: show_dialog arms a timeout, and clear_dialog is the
	 * timeout firing.
	 */
	private static final int clear_dialog = 0;
	private static final int show_dialog = 1;
	private String[] mItemTexts = new String[2];
	private int[] mItemImgIds = { R.drawable.img1060,
			R.drawable.img1061};
	private EhomeDialog dialog;
	private Spinner sp1, sp2, sp3;
	/**
	 * Selected positions of sp1 and sp2 as decimal strings, parsed back into bytes when the dialog
	 * is confirmed.
	 */
	private String s1, s2;
	private ProgressDialog progressDialog;
	private String[] value;
	private String[] value1;
	private boolean DNDstatus = false;
	/**
	 * Reused for every launch of AudioParameter; setClass points it at the target each time.
	 */
	Intent mIntent = new Intent();
	/**
	 * On show_dialog it queues clear_dialog (code 0) after Constant.GETDATATIMEOUT. When that
	 * arrives it dismisses the progress dialog and toasts the get-data message. Only
	 * showProcessDialog starts this sequence.
	 */
	private Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == clear_dialog) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, R.string.get_data,
						Toast.LENGTH_LONG).show();

			} else {
				Message message = mProgressHandler.obtainMessage(0);
				mProgressHandler.sendMessageDelayed(message, Constant.GETDATATIMEOUT);
			}
		};
	};
	SettingReceiver myReceiver = new SettingReceiver();

	public VolumeSetting(Context context, View view) {
		super(context, view);
		mItemTexts[0] = context.getString(R.string.odp_ring);
		mItemTexts[1] = context.getString(R.string.audio_parameters);
		mGridView = (GridView) mView.findViewById(R.id.gv_volume_setting);
		progressDialog = new ProgressDialog(mContext);
	}

	public void showToast(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void bind() {
		// Two columns place the two items side by side.
		mGridView.setNumColumns(2);
		mGridView.setAdapter(new ImgAdapter(mContext, mItemImgIds, mItemTexts));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("position" + position);
				switch (position) {
				case 0:
					if (!RegisterActivity.isdemo) {
						TcpSendData.sendQueryDoorSpeakerCmd((byte) 1);
						TcpSendData.sendQueryDoorSpeakerCmd((byte) 2);
						progressDialog.show();
					}
					// Spinner positions equal the shown numbers, so position n means volume n;
					// this lets s1/s2 and the received volumes be used directly as indices.
					value = new String[] { "0", "1", "2", "3", "4", "5", "6",
							"7", "8", "9" };
					value1 = new String[] {
							mContext
									.getString(R.string.security_ring_switch_off),
							mContext
									.getString(R.string.security_ring_switch_on) };
					LinearLayout ll = new LinearLayout(mContext);
					ll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					ll.setBackgroundColor(Color.TRANSPARENT);
					ll.setOrientation(LinearLayout.VERTICAL);
					ArrayAdapter<String> myadapter = new ArrayAdapter<String>(
							mContext, android.R.layout.simple_spinner_item,
							value);
					ArrayAdapter<String> myadapter1 = new ArrayAdapter<String>(
							mContext, android.R.layout.simple_spinner_item,
							value1);
					myadapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					myadapter1
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					View view1 = LayoutInflater.from(mContext).inflate(
							R.layout.odp_vol, null);
					sp1 = (Spinner) view1.findViewById(R.id.sp1);
					sp2 = (Spinner) view1.findViewById(R.id.sp2);
					sp3 = (Spinner) view1.findViewById(R.id.sp3);

					sp1.setAdapter(myadapter);
					sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Stores the position as text, e.g. position 7 becomes "7", and the OK
							// handler turns it into (byte) 7.
							s1 = new StringBuilder(String.valueOf(arg2))
									.toString();
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
					sp2.setAdapter(myadapter);
					sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							s2 = new StringBuilder(String.valueOf(arg2))
									.toString();

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
					sp3.setAdapter(myadapter1);
					// Any exception from the DND lookup or comparison is printed, and sp3 keeps
					// its default position 0 (off).
					try {
						if (FileUtils.getIniKey("DND").equals(
								"true"))
							sp3.setSelection(1);
						else
							sp3.setSelection(0);
					} catch (Exception e) {
						e.printStackTrace();
					}

					sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Position 0 is the "off" label and position 1 is "on", matching the
							// order of value1.
							if (arg2 == 0)
								DNDstatus = false;
							else
								DNDstatus = true;
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
					dialog = new EhomeDialog(mContext, view1);
					dialog.setTitle(R.string.odp_ring).setOnPositiveClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!RegisterActivity.isdemo) {
										// Selector 1 carries the front door volume from sp1 and
										// selector 2 the back door volume from sp2, the same
										// selectors used in the queries above.
										TcpSendData.sendAdjustDoorSpeakerCmd(
												(byte) 1,
												(byte) Integer.parseInt(s1));
										TcpSendData.sendAdjustDoorSpeakerCmd(
												(byte) 2,
												(byte) Integer.parseInt(s2));
										// The DND choice is written both to the ini file, which is
										// reread the next time the dialog opens, and to
										// RegisterActivity's call configuration.
										if (!DNDstatus) {
											FileUtils.setIniKey(
													"DND", "false");
											RegisterActivity
													.initCallConfigDND(false);
										} else {
											FileUtils.setIniKey(
													"DND", "true");
											RegisterActivity
													.initCallConfigDND(true);

										}
									}
									dialog.dimiss();
								}
							})
							.setOnNegativeButtonClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dimiss();
										}
									});

					// Outside demo mode the dialog is shown once the door speaker volumes arrive
					if (RegisterActivity.isdemo)
						dialog.show();
					

					break;
				case 1:
					mIntent.setClass(mContext, AudioParameter.class);
					mContext.startActivity(mIntent);

					break;
				}
			}

		});
	}


	@Override
	public void onClick(View v) {
	}

	/**
	 * Maps an index to a level: 0→9, 1→7, 2→5, 3→3, any other→1; e.g. 2 gives 5.
	 */
	public int volumeValue(int i) {

		switch (i) {
		case 0:
			return 9;
		case 1:
			return 7;
		case 2:
			return 5;
		case 3:
			return 3;
		default:
			return 1;
		}
	}

	@Override
	public void registerReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("20515");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				myReceiver, myIntentFilter);
		
	}

	@Override
	public void unregisterReceiver() {
		// Closing both dialogs here keeps them from staying open once this content stops receiving
		// volume replies.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (null != dialog) {
			dialog.dimiss();
		}
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				myReceiver);
	}

	private class SettingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("20515")) {
				if (!RegisterActivity.isdemo) {
					progressDialog.dismiss();
					// The stored volumes act as indices into value, so a front door volume of 4
					// selects "4". The dialog is shown only after the spinners are set.
					sp1.setSelection(TcpProcessAcceptedData.front_Door_Volume);
					sp2.setSelection(TcpProcessAcceptedData.back_Door_Volume);
					dialog.show();
				}
			}

		}
	}

	/**
	 * Shows the spinner-only progress dialog and arms the timeout in mProgressHandler.
	 */
	private void showProcessDialog() {
		progressDialog.show();
		progressDialog.setContentView(new ProgressBar(mContext));
		mProgressHandler.sendEmptyMessage(show_dialog);
	}
	
    /**
     * Inverse of volumeValue: 9→0, 7→1, 5→2, 3→3, any other level→4. For indices 0–4,
     * volumeChange(volumeValue(i)) returns i; for example 4→1→4.
     */
    public int volumeChange(int i) {
		switch (i) {
		case 9:
			return 0;
		case 7:
			return 1;
		case 5:
			return 2;
		case 3:
			return 3;
		default:
			return 4;
		}
	}
}
