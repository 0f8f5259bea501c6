/*
 * Shows and controls one call through the call manager agent. onCreate reads the call type and
 * number from the intent, registers as a listener, and puts the card in offering, proceeding or,
 * for a broadcast, connected. The agent's callbacks move the card to connected, held or terminated
 * on the UI thread. The idle callback finishes the activity, and its onDestroy removes the
 * listener.
 */
package com.obbefen.soho.ipphone;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.R;
import com.renriro.ness.service.NotifyService;
import com.renriro.ness.utils.PhoneUtils;

/**
 * The call screen of every call that is not a door station's: an intercom call to or from
 * another unit, a guard station, an outside line or a broadcast. It follows the call through the
 * call manager's reports and closes when the call goes idle.
 */
public class InCallScreen extends Activity implements TcCallManagerListener, View.OnClickListener {
	private static final String TAG = "InCallScreen";
	/**
	 * Intent extra keys and CALL_TYPE values; any type other than INCOMINGCALL or BROADCAST_CALL,
	 * OUTGOINGCALL and Dia_OUTGOINGCALL included, takes the outgoing path in onCreate.
	 */
	public static final String CALL_TYPE = "call type";
	public static final String NUMBER = "number";
	public static final String INCOMINGCALL = "incoming call";
	public static final String OUTGOINGCALL = "outgoing call";
	public static final String BROADCAST_CALL = "broadcast call";
	public static final String Dia_OUTGOINGCALL = "dial outgoing call";
	/** True while a call screen is open; NotifyService sets it before opening one. */
	public static boolean isRun = false;
	/** Elapsed-realtime base of the connected call's timer. */
	public static long base = 0;

	private CallCard mCallCard;
	private Button mAccept;
	private Button mMute;
	private Button mSpeaker;
	private AudioManager mAudioManager;
	private String mName;
	private boolean mMuted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Dismisses the keyguard and keeps the display on, so a call can be answered and held
		// without unlocking and without the screen sleeping.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.incall_screen);
		isRun = true;
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mCallCard = (CallCard) findViewById(R.id.callCard);
		mAccept = (Button) findViewById(R.id.accept);
		mMute = (Button) findViewById(R.id.mute);
		mSpeaker = (Button) findViewById(R.id.call_handfree);
		mAccept.setOnClickListener(this);
		mMute.setOnClickListener(this);
		mSpeaker.setOnClickListener(this);
		findViewById(R.id.hangup).setOnClickListener(this);

		String type = getIntent().getStringExtra(CALL_TYPE);
		String number = getIntent().getStringExtra(NUMBER);
		// The name comes from the shared number-to-name map and may be null; the views get an
		// empty string for a missing value, but the card's state methods get mName as it is.
		mName = EhomeActivity.numberNames.get(number);
		mCallCard.setNumber(number == null ? "" : number);
		((TextView) findViewById(R.id.name)).setText(mName == null ? "" : mName);
		// From here the agent's callbacks can arrive; onDestroy removes the listener again.
		ObbefenCallManagerAgent.Instance().addUAListener(this);

		if (INCOMINGCALL.equals(type)) {
			mCallCard.offering(mName);
			NotifyService.autoAnswer();
		} else {
			// Only incoming calls keep the accept button; a tap on it or showConnected hides it.
			mAccept.setVisibility(View.GONE);
			if (BROADCAST_CALL.equals(type)) {
				// A broadcast has no answer step, so its timer starts as soon as the screen opens.
				showConnected();
			} else {
				mCallCard.proceeding(mName);
			}
		}
	}

	@Override
	protected void onDestroy() {
		ObbefenCallManagerAgent.Instance().delUAListener(this);
		isRun = false;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accept:
			NotifyService.acceptCall();
			mAccept.setVisibility(View.GONE);
			break;
		case R.id.hangup:
			hangup();
			break;
		case R.id.mute:
			// The flag flips first, and the agent call, icon and toast all follow the new value;
			// from unmuted, one tap calls MuteOnCall(0), shows the mute drawable and the mic_mute
			// text.
			mMuted = !mMuted;
			if (mMuted) {
				ObbefenCallManagerAgent.Instance().MuteOnCall(0);
			} else {
				ObbefenCallManagerAgent.Instance().MuteOffCall(0);
			}
			mMute.setBackgroundResource(mMuted ? R.drawable.mute : R.drawable.un_mute);
			Toast.makeText(this, mMuted ? R.string.mic_mute : R.string.mic_unmute, Toast.LENGTH_SHORT).show();
			break;
		case R.id.call_handfree:
			// Reads the current AudioManager state rather than a field, so the toggle follows the
			// system even if speakerphone was changed elsewhere.
			boolean on = !mAudioManager.isSpeakerphoneOn();
			mAudioManager.setSpeakerphoneOn(on);
			mSpeaker.setBackgroundResource(on ? R.drawable.speaker_on : R.drawable.speaker_off);
			break;
		default:
			break;
		}
	}

	/** Hangs up, rejects or cancels the call, by its state, off the UI thread. */
	private void hangup() {
		new Thread() {
			@Override
			public void run() {
				ObbefenCallManagerAgent.Instance().hangup();
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never leaves the screen during a call; it ends the call, and the screen closes on
		// the idle callback.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hangup();
			return true;
		}
		return PhoneUtils.onKeyVolumeAdjust(keyCode, mAudioManager) || super.onKeyDown(keyCode, event);
	}

	private void showConnected() {
		// Each connect takes a fresh base, so a second connected report restarts the shown
		// duration from zero.
		base = SystemClock.elapsedRealtime();
		mAccept.setVisibility(View.GONE);
		mCallCard.connected(base, mName);
	}

	@Override
	public void onCallConnect(int call, int state, int substate, int options, String number, String name) {
		// Card and buttons are views, so each callback that touches them goes through
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showConnected();
			}
		});
	}

	@Override
	public void onCallIdle(int call, int state, int substate, int options, String number, String name) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "call ended");
				mCallCard.terminated(mName);
				// Cleared here as well as in onDestroy, so it is already false before finish takes
				// effect.
				isRun = false;
				finish();
			}
		});
	}

	/**
	 * On-hook, ringing, answer-wait, conference, dialing and generic state reports leave the
	 * screen unchanged; the card's first state comes from onCreate.
	 */
	@Override
	public void onCallWaitOnHook(int call, int state, int substate, int options, String number, String name) {
	}

	@Override
	public void onCallLocalHold(int call, int state, int substate, int options, String number, String name) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCallCard.holdCall(mName);
			}
		});
	}

	@Override
	public void onCallRemoteHold(int call, int state, int substate, int options, String number, String name) {
		// Remote and two-sided holds show the same held card as a local hold.
		onCallLocalHold(call, state, substate, options, number, name);
	}

	@Override
	public void onCallLocalRemoteHold(int call, int state, int substate, int options, String number, String name) {
		onCallLocalHold(call, state, substate, options, number, name);
	}

	@Override
	public void onCallIncomingAndRinging(int call, int state, int substate, int options, String number, String name) {
	}

	@Override
	public void onCallWaitAnswer(int call, int state, int substate, int options, String number, String name) {
	}

	@Override
	public void onCallConference(int call, int state, int substate, int options, String number, String name) {
	}

	@Override
	public void onCallDialing(int call, int state, int substate, int options, String number, String name) {
	}

	@Override
	public void onCallStateChanged(int call, int state, int substate, int options, String number, String name) {
	}

	@Override
	public void onNewSessionCreated(int sessionId, int lineId, int callId) {
	}

	@Override
	public void onReportBusyCallPartnerInfo(String info) {
	}

	@Override
	public void onReportVoicePacketLossInfo(int sessionId, int packetLossRate) {
	}

	@Override
	public void onReportOutbandDTMFInfo(int codingScheme) {
	}

	@Override
	public void onReportInbandDTMFInfo(int DTMF) {
	}

	@Override
	public void onPlayTone(int toneDestination, int toneType) {
	}

	@Override
	public void onReportTrunkInfo(int trunkExtensionNumbers, int trunkType, String trunkPriNumbers,
			String trunkRegisterName, String trunkRegisterServer) {
	}

	@Override
	public void onReportJPEGInfo(String path, int val) {
	}

	@Override
	public void onReportIPCameraInfo(String cameraExtension, String reserved, String product, String cameraIP) {
	}
}
