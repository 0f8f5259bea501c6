/*
 * Lets the user choose a ringtone file for each of seven ring slots and stores the chosen full
 * path in the ini keys ring0 to ring6. bind() wires the buttons and loads the file names from the
 * ring directory, or a fixed four-name list in demo mode. A slot button opens a single-choice
 * dialog over that list. Tapping an item previews it through one MediaPlayer, confirming saves the
 * path, and cancel, back or unregisterReceiver release the player. The static ringName and checked
 * carry the current pick between setRing and the dialog callbacks.
 */
package com.renriro.ness.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.adapter.EhomeDialog;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

import java.io.File;

public class RingSetting extends SubContent implements View.OnClickListener{
	/**
	 * Ini key names for the seven ring slots; the default button clears every one of them and
	 * setRing reads and writes one of them.
	 */
	public static final String RING0 = "ring0";
	public static final String RING1 = "ring1";
	public static final String RING2 = "ring2";
	public static final String RING3 = "ring3";
	public static final String RING4 = "ring4";
	public static final String RING5 = "ring5";
	public static final String RING6 = "ring6";
	private Button mDefaultRing;
	private Button mOutDoorRing;
	private Button mOutDoorRing1;
	private Button mOutDoorRing0;
	private Button mOutDoorRing2;
	private Button mOutDoorRing3;
	private Button mOutDoorRing4;
	private Button mOutDoorRing5;
	private String[] mRingList;
	/**
	 * Static, so the value is shared by all instances: setRing seeds it from the saved key, an
	 * item tap replaces it, and the positive button saves it.
	 */
	private static String ringName;
	private static String checked;
	/**
	 * Null whenever no preview is playing; release() resets it so play() and release() can be
	 * called repeatedly.
	 */
	private MediaPlayer mMediaPlayer = null;
	
	public RingSetting(Context context, View view) {
		super(context, view);
	}

	@Override
	public void bind() {
		mOutDoorRing = (Button) mView.findViewById(R.id.ibtn_ring_setting_door_ring);
		mOutDoorRing1 = (Button) mView.findViewById(R.id.ibtn_ring_setting_door_ring1);
		mOutDoorRing2 = (Button) mView.findViewById(R.id.ibtn_ring_setting_door_ring2);
		mOutDoorRing0 = (Button) mView.findViewById(R.id.ibtn_ring_setting_door_ring0);
		mOutDoorRing3 = (Button) mView.findViewById(R.id.ibtn_ring_setting_door_ring3);
		mOutDoorRing4 = (Button) mView.findViewById(R.id.ibtn_ring_setting_door_ring4);
		mOutDoorRing5 = (Button) mView.findViewById(R.id.ibtn_ring_setting_door_ring5);
		mDefaultRing = (Button) mView.findViewById(R.id.ibtn_ring_setting_default_ring);
		
		// Invisible, these buttons keep their layout space. Their click listeners are still attached
		// below.
		mOutDoorRing0.setVisibility(View.INVISIBLE);
		mOutDoorRing3.setVisibility(View.INVISIBLE);
		mOutDoorRing4.setVisibility(View.INVISIBLE);
		mOutDoorRing5.setVisibility(View.INVISIBLE);
		
		// With this line, only mOutDoorRing, mOutDoorRing2 and the default button stay visible,
		// which map to keys ring1 and ring3 in onClick.
		mOutDoorRing1.setVisibility(View.INVISIBLE);
		
		mOutDoorRing.setOnClickListener(this);
		mOutDoorRing1.setOnClickListener(this);
		mOutDoorRing2.setOnClickListener(this);
		mOutDoorRing0.setOnClickListener(this);
		mOutDoorRing3.setOnClickListener(this);
		mOutDoorRing4.setOnClickListener(this);
		mOutDoorRing5.setOnClickListener(this);
		// Resets all seven slots to an empty value without touching the file list, so it works
		// even when no ring files exist.
		mDefaultRing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileUtils.setIniKey(RING0, "");
				FileUtils.setIniKey(RING1, "");
				FileUtils.setIniKey(RING2, "");
				FileUtils.setIniKey(RING3, "");
				FileUtils.setIniKey(RING4, "");
				FileUtils.setIniKey(RING5, "");
				FileUtils.setIniKey(RING6, "");
				showToast(mContext.getString(R.string.toast_ring_success));
			}
		});
		// Loaded once per bind(); onClick refuses to open the dialog when this is null or empty.
		mRingList = FileUtils.getRingList(Constant.RINGDIRECTORY);
		if (RegisterActivity.isdemo) {
			mRingList = new String[] { "ring1.mp3", "ring2.mp3", "ring3.mp3", "ring4.mp3" };
		}
	}
	
	public void showToast(String hint){
		Toast.makeText(mContext, hint, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		if (mRingList == null || mRingList.length == 0) {		
			Toast.makeText(mContext,mContext.getResources().getString(R.string.no_ring), Toast.LENGTH_SHORT).show();
		} else {
			// Button ids do not follow key numbers: door_ring maps to ring1, door_ring1 to ring2,
			// door_ring2 to ring3, door_ring0 to ring0, and door_ring3..5 to ring4..6.
			switch (v.getId()) {
			case R.id.ibtn_ring_setting_door_ring:
				setRing(RING1);
				break;
			case R.id.ibtn_ring_setting_door_ring1:
				setRing(RING2);
				break;
			case R.id.ibtn_ring_setting_door_ring2:
				setRing(RING3);
				break;
			case R.id.ibtn_ring_setting_door_ring0:
				setRing(RING0);
				break;
			case R.id.ibtn_ring_setting_door_ring3:
				setRing(RING4);
				break;
			case R.id.ibtn_ring_setting_door_ring4:
				setRing(RING5);
				break;
			case R.id.ibtn_ring_setting_door_ring5:
				setRing(RING6);
				break;
			}
		}
	}
	private void setRing(final String ringType) {
		ringName = FileUtils.getIniKey(ringType);
		// The saved value is a path, so only its last segment is matched. For example,
		// "dir/ring2.mp3" splits to {"dir","ring2.mp3"}, and against the list {ring1.mp3,
		// ring2.mp3} checked becomes "1". An empty saved value splits to {""}, so ringName becomes
		// "", checked is null, and nothing is saved unless an item is tapped.
		if (!"".equalsIgnoreCase(ringType)) {
			String[] s = ringName.trim().split("/");
			int i = s.length;
			checked = getRingIndex(mRingList, s[i-1]);
			// the saved key holds the full path; keep only the file name
			ringName = s[i-1];
		}
		ListView lv = new ListView(mContext);
		
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lv.setLayoutParams(layout);
		lv.setItemsCanFocus(false);
		lv.setBackgroundColor(Color.TRANSPARENT);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setCacheColorHint(Color.TRANSPARENT);
		// Rows show the bare file names in mRingList order, so list positions match the indices
		// getRingIndex returns.
		lv.setAdapter(new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_single_choice, mRingList));
		// checked is a decimal index string or null; null leaves every row unchecked.
		if (null != checked) {
			lv.setItemChecked(Integer.parseInt(checked), true);
		}
		
		// Tapping only previews and records the choice in ringName; nothing is written until the
		// positive button. In demo mode a tap does nothing, so the saved value stays as it was.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (!RegisterActivity.isdemo) {
					ringName = mRingList[position];
					play(Constant.RINGDIRECTORY + File.separator + ringName);
				}
			}});
		
		final EhomeDialog dialog = new EhomeDialog(mContext,lv);
		// Handles the back key so the preview player is released even when the dialog is closed
		// without pressing either button.
		dialog.setOnKeyListener(new backListener());
		dialog.setTitle(R.string.ring_setting_choice)
			.setOnPositiveClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!RegisterActivity.isdemo) {
						release();
						// Writes the directory, separator and file name, which is the form that
						// the split in setRing takes apart on the next open.
						if (!"".equals(ringName)) {
							FileUtils.setIniKey(ringType,Constant.RINGDIRECTORY + File.separator + ringName);
						}
					}
					dialog.dimiss();
				}
			})
			.setOnNegativeButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling stops any preview and leaves the saved key unchanged.
					if (!RegisterActivity.isdemo)
						release();
					dialog.dimiss();
				}
			}).show();
	}
	
	/**
	 * Returns the position of the first exact, case-sensitive match as a string, or null when the
	 * name is not in the list.
	 */
	private String getRingIndex(String[] ringList, String ringName) {
		String s = null;
		for (int i = 0; i < ringList.length; i++) {
			if (ringList[i].equals(ringName)) {
				s = i+ "";
				break;
			}
		}
		return s;
	}
	
	/**
	 * Consumes only the back key by returning true after releasing and dismissing; any other key
	 * returns false so it is handled normally.
	 */
	class backListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!RegisterActivity.isdemo)
					release();
				dialog.dismiss();
				return true;
			}
			return false;
		}
	}

	/**
	 * Releases the preview player when this content is torn down. Demo mode skips it because
	 * play() is only reached outside demo mode.
	 */
	@Override
	public void unregisterReceiver() {
		if (!RegisterActivity.isdemo)
			release();
	}
	
	public void play(String path) {
		Uri uri = Uri.fromFile(new File(path));
		// Only one preview plays at a time: any earlier player is freed before a new one is
		// created.
		release();
		try {
			mMediaPlayer = MediaPlayer.create(mContext, uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// MediaPlayer.create returns null when the file cannot be prepared, and an exception also
		// leaves the field null, so start() is guarded.
		if(mMediaPlayer != null) mMediaPlayer.start();
	}

	public void stop() {
		if(mMediaPlayer != null) mMediaPlayer.stop();
	}

	/**
	 * Synchronized so that concurrent callers cannot release the same player twice; nulling the
	 * field makes later calls no-ops.
	 */
	public synchronized void release() {
		System.out.println("release()");
		if(mMediaPlayer != null) mMediaPlayer.release();
		mMediaPlayer = null;
	}

}
