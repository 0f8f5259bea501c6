/*
 * Bridges the native tccallmanager library to the app through a lazily created singleton that
 * declares native call, media and configuration methods. Its On… handlers take call-state,
 * registration, trunk, camera and report events, update shared static flags, send local broadcasts
 * that open call or monitor screens, and pass events to registered listeners. Static helpers run
 * ring, busy and ringback tones and vibration through RingService broadcasts, and set hardware
 * volume through native shell commands. Audio helpers keep an AudioRecord, a playback thread and
 * static buffers that the constructor sizes and hands to native init. Constant.ehomeContext must
 * be set before the class loads.
 */
package com.obbefen.soho.ipphone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.service.NotifyService;
import com.renriro.ness.service.RingService;
import com.renriro.ness.ui.DisplayExtPhone;
import com.renriro.ness.ui.HotKeyOpenDoor;
import com.renriro.ness.ui.Monitor_homegate;
import com.renriro.ness.ui.RingSetting;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;
import com.renriro.ness.utils.MediaPlayerUtils;
import com.renriro.ness.utils.ScreenUtils;
import com.obbefen.ui.CallActivity;

import java.util.ArrayList;

/**
 * Only one instance is meant to exist: the constructor is private and Instance() creates it on
 * first use. Static members (tones, camera fields, audio buffers, trunk number) are shared by
 * every caller. The listener lists, the screen helper and the current call state live on the
 * instance.
 */
public class ObbefenCallManagerAgent
{
	private static String TAG="ObbefenCallManagerAgent";
    public static final int IDP_1024x600 = 0;
    public static final int IDP_792x480 = 1;
    public static final int ODP_1024x600 = 2;
    public static final int ODP_792x480 = 3;
    public static final int SMP = 4;
    /**
     * Camera fields are written together by setCamera when OnReportIPCameraInfo arrives, cleared
     * by resetCamera and checked by getCameraAddr. Inside OnCallStateChanged and
     * OnReportIPCameraInfo, parameters called name and password hide these fields, so in those
     * methods the words mean the arguments.
     */
    public static String address, name, password, port;
    public static int callVolume;
    /**
     * Caller ID from the last OnReportTrunkInfo; this class writes it nowhere else. The ringing,
     * wait-answer and connect paths read it in place of the number, so a value from an earlier
     * call stays in effect until the next trunk report replaces it.
     */
    public static String trunkNumber;
    /**
     * Number from the most recent OnCallStateChanged, stored before any branch runs. OnPlayTone
     * uses it for tone id 4, so the ringtone chosen follows whichever number last changed state,
     * not the session id passed with the tone.
     */
    public static String odpNum = "";
    /**
     * These shared intents are reused for every send. The stop releases the player; the custom
     * tone is built per call in playRingtone with a URI.
     */
    static Intent mPlayRingback = new Intent(RingService.RINGSERVICEACTION)
            .putExtra(Constant.RINGTYPE, RingService.PLAYRINGBACK);
    static Intent mPlayBusytone = new Intent(RingService.RINGSERVICEACTION)
            .putExtra(Constant.RINGTYPE, RingService.PLAYBUSYTONE);
    static Ringtone ringtone = null;
    static Intent mPlayRingtone = new Intent(RingService.RINGSERVICEACTION)
            .putExtra(Constant.RINGTYPE, RingService.PLAYRINGTONE);
    static Intent mStopTone = new Intent(RingService.RINGSERVICEACTION)
            .putExtra(Constant.RINGTYPE, RingService.RELEASE);
    /**
     * Read from Constant.ehomeContext when the class is initialized, so that context must already
     * be set; a null context at that point makes class initialization throw.
     */
    public static Vibrator mVibrator = (Vibrator) Constant.ehomeContext.getSystemService(Context.VIBRATOR_SERVICE);
    /**
     * Loop flag for the vibration thread started in playRingtone. stopTone clears it, and the
     * thread checks it once per two-second cycle, so the thread can take up to that long to exit;
     * mVibrator.cancel() stops the buzz at once.
     */
    public static boolean mContinueVibrating = false;

    /**
     * Sends the shared ringback intent over the local broadcast bus; OnPlayTone reaches it for
     * tone id 10. Whatever registered for RingService.RINGSERVICEACTION does the playing.
     */
    private static void playRingback() {
        LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(mPlayRingback);
    }

    /**
     * Same path as playRingback, with the busy-tone type; OnPlayTone uses it for tone ids 5 and 9.
     */
    private static void playBusytone() {
        LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(mPlayBusytone);
    }

    /**
     * Picks a ring sound for the caller, broadcasts it unless the ringer is silent, and starts a
     * vibration loop when the ringer settings ask for vibration. Sound and vibration are decided
     * by separate checks, so a silent ringer skips the sound without by itself skipping the
     * vibration check.
     */
    public static void playRingtone(String number) {
        String sUriSipRingtone = "";
        // The three list checks are not exclusive, and each later match overwrites the earlier
        // key. A number found in both IDPList and SMPList ends up with RingSetting.RING3, as does
        // one found in both ODPList and SMPList.
        if (EhomeActivity.IDPList != null && EhomeActivity.IDPList.contains(number)) {
            sUriSipRingtone = FileUtils.getIniKey(RingSetting.RING5);
        }
        if (EhomeActivity.ODPList != null && EhomeActivity.ODPList.contains(number)) {
            sUriSipRingtone = FileUtils.getIniKey(RingSetting.RING1);
        }
        if (EhomeActivity.SMPList != null && EhomeActivity.SMPList.contains(number)) {
            sUriSipRingtone = FileUtils.getIniKey(RingSetting.RING3);
        }
        // When no list holds the number, or the matching ini entry is empty, the system default
        // ringtone URI is used instead.
        if (sUriSipRingtone.equals("")) {
            System.out.println("playCustomtone.........................");
            sUriSipRingtone = Settings.System.DEFAULT_RINGTONE_URI.toString();
        }

        // Only RINGER_MODE_SILENT suppresses the sound; in vibrate mode shouldMute returns false
        // and the custom tone broadcast is still sent. A fresh intent is built here because it
        // carries the per-call URI extra.
        if (!shouldMute()) {
            LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
                    new Intent(RingService.RINGSERVICEACTION)
                            .putExtra(RingService.CUSTOMTONEURI, Uri.parse(sUriSipRingtone).toString())
                            .putExtra(Constant.RINGTYPE, RingService.PLAYCUSTOMTONE));
        }

        if (shouldVibrate()) {
            mContinueVibrating = true;
            // vibrate(1000) returns at once, so each pass gives one second of vibration followed
            // by about one second of rest, making a two-second cycle.
            new Thread() {
                @Override
                public void run() {
                    while (mContinueVibrating) {
                        mVibrator.vibrate(1000);
                        SystemClock.sleep(2000);
                    }
                }
            }.start();
        }
    }

    /**
     * Stops a Ringtone held directly if one is set and playing; otherwise it asks RingService to
     * release its player. In both cases vibration stops: clearing the flag ends the loop thread,
     * and cancel() stops any pulse already under way.
     */
    public static void stopTone() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        else {
            System.out.println("stopRingtone.........................");
            LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(mStopTone);
        }
        mContinueVibrating = false;
        mVibrator.cancel();
    }

    /**
     * Asks AudioManager whether the ringer's vibration setting is on; playRingtone uses the answer
     * to decide whether to start the vibration loop.
     */
    private static boolean shouldVibrate() {
        AudioManager audioManager =
                (AudioManager) Constant.ehomeContext.getSystemService(Context.AUDIO_SERVICE);

        return audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);

    }

    private static boolean shouldMute() {
        AudioManager audioManager =
                (AudioManager) Constant.ehomeContext.getSystemService(
                        Context.AUDIO_SERVICE);

        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;

    }

    /**
     * Runs once, through Instance(), and the order matters. audioManager is stored first because
     * the static capture helpers use it. doAllocateBuffer then sets audioPlaybackBufferSize, which
     * initPlaybackJNI receives together with the 8000 Hz playback rate. Last,
     * doAllocateBufferForCapture sizes the capture buffer and calls initCaptureJNI itself. Field
     * initializers such as mUAListener and screenKeeper have already run when this body starts.
     */
    private ObbefenCallManagerAgent()
    {
        System.out.println("ObbefenCallManagerAgent........");
        audioManager = (AudioManager) (Constant.ehomeContext.getSystemService(Context.AUDIO_SERVICE));
        doAllocateBuffer();
        initPlaybackJNI(audioPlaybackBufferSize, playbackSampleRate);
        doAllocateBufferForCapture();
    }
    /**
     * Listeners are kept in an ArrayList, so adding the same one twice makes it receive every
     * event twice, and each delUAListener call removes a single occurrence.
     */
    public void addUAListener(TcCallManagerListener ua)
    {
        mUAListener.add(ua);
    }

    public void delUAListener(TcCallManagerListener ua)
    {
        mUAListener.remove(ua);
    }

    /**
     * Event handlers iterate this list directly, some from the worker threads started in
     * OnCallStateChanged, and call each listener in the order it was added.
     */
    private ArrayList<TcCallManagerListener> mUAListener  = new ArrayList<TcCallManagerListener>();
    /**
     * Screen helper used to wake and unlock the screen on ringing, outgoing and broadcast-call
     * states and to turn it off on idle.
     */
    private ScreenUtils screenKeeper = new ScreenUtils(Constant.ehomeContext);
    int mNativeBufferSize = 0;
	static {System.loadLibrary("tccallmanager");}
	private static ObbefenCallManagerAgent _callamanger = null;
	/**
	 * Creates the singleton on the first call, which runs the audio buffer allocation and native
	 * audio init in the constructor; later calls return the same object. Static helpers such as
	 * setCallVolume, and the connect-state worker thread, also go through here.
	 */
	public static  ObbefenCallManagerAgent Instance()
	{
		if (_callamanger == null)
			_callamanger = new ObbefenCallManagerAgent();
		return _callamanger;
	}

	/**
	 * Call states as passed in the state argument of OnCallStateChanged; the stored field,
	 * getState and hangup all use these values.
	 */
	public static final int STATE_IDLE= 0;
	public static final int STATE_DIALING= 1;
	public static final int STATE_RINGING= 2;
	public static final int STATE_WAITANSWER= 3;
	public static final int STATE_CONNECT= 4;
	public static final int STATE_LOCAL_HOLD= 5;
	public static final int STATE_REMOTE_HOLD= 6;
	public static final int STATE_LOCAL_REMOTE_HOLD= 7;
	public static final int STATE_CONFERENCE= 8;
	public static final int STATE_WAITONHOOK= 9;

	/**
	 * Updated at the start of every OnCallStateChanged, including when a system call forces a
	 * hangup, so hangup always sees the state that just arrived.
	 */
	int state = STATE_IDLE;

	public int getState()
	{
		return state;
	}

	/**
	 * Classifies a number into a code from 1 to 4 in steps, each able to overwrite the last. The
	 * default is 1, and membership in ODPList or a leading B gives 4. If deviceType has the
	 * number, a byte value of 1 or 2 sets that code, and any other value keeps the earlier result.
	 * Otherwise a leading B gives 4, S gives 3 and H gives 1. For example, S7, in no list or map,
	 * returns 3, while B2 mapped to 2 returns 2. The number must be non-null.
	 */
	public static int getCallPartner(String number ) {

        System.out.println("EhomeActivity.deviceType= "+EhomeActivity.deviceType);
        System.out.println("number= "+number);
        int result= 1;
        if ((EhomeActivity.ODPList != null && EhomeActivity.ODPList.contains(number)) || number.startsWith("B")) {
            result= 4;
        }
		if(EhomeActivity.deviceType.containsKey(number)) {
			if(EhomeActivity.deviceType.get(number).byteValue() == 0x01) {
				result= 1;
            }
			if(EhomeActivity.deviceType.get(number).byteValue() == 0x02) {
				result= 2;
            }
			if(EhomeActivity.deviceType.get(number) == null) {
				result= 2;
            }
		} else {
			if(number.startsWith("B")) {
				result= 4;
            }
			if(number.startsWith("S")) {
				result= 3;
            }
			if(number.startsWith("H")) {
				result= 1;
            }
		}
		return result;

	}
	/**
	 * Ends the current call according to the stored state, always with call id 0. Idle, connected
	 * and any unlisted state use EndCall. Ringing uses RejectCall with 603, and waiting for an
	 * answer uses CancelCall. The dialing, hold, conference and on-hook states send nothing.
	 */
	public void hangup() {
        switch (state) {
            case STATE_IDLE:
                EndCall(0);
                break;
            case STATE_DIALING:
                break;
            case STATE_RINGING:

                RejectCall(0, 603);

                break;
            case STATE_WAITANSWER:
                CancelCall(0);
                break;
            case STATE_CONNECT:
                EndCall(0);
                break;
            case STATE_LOCAL_HOLD:
                break;
            case STATE_REMOTE_HOLD:
                break;
            case STATE_LOCAL_REMOTE_HOLD:
                break;
            case STATE_CONFERENCE:
                break;
            case STATE_WAITONHOOK:
                break;
            default:
                EndCall(0);
                break;
        }

	}

	/**
	 * Handles every call-state change. The state and number are stored first. If NotifyService
	 * then reports a system call in progress, nothing is dispatched and hangup runs against the
	 * new state, so a ring that arrives during a system call is rejected at once. Otherwise each
	 * state updates the screen, media and NotifyService.CALL_STATE, may open a screen through a
	 * local broadcast, and passes the event to the listeners, some of them from short-lived
	 * threads.
	 */
	public void OnCallStateChanged(int call, int state, int substate, int options,
			String number, String name)
	{
		this.state = state;
        odpNum = number;
		System.out.println("********************TecomCallManagerAgent::OnCallStateChanged..state.....="+state);
		System.out.println("********************TecomCallManagerAgent::OnCallStateChanged...options....="+options);
		if(!NotifyService.hasSystemCall)
		{
			switch (state)
			{
			// Idle tears down call-related state before listeners hear of it: the running flags
			// are cleared, the screen is turned off, paused media resumes, and
			// NotifyService.CALL_STATE is set to idle before makeNextCall runs.
			case STATE_IDLE:

                if (Monitor_homegate.isRunning) {
                    Monitor_homegate.isRunning = false;
                }

                if (InCallScreen.isRun) {
                    InCallScreen.isRun = false;
                }

                Log.d(TAG, "STATE_IDLE");
                if (screenKeeper != null)
                    screenKeeper.lightOffScreen();
                MediaPlayerUtils.resumePlayer();
                NotifyService.CALL_STATE = NotifyService.IDLE;
                NotifyService.makeNextCall();

                // Only this case guards the listener loop. An exception from one listener ends the
                // loop for the remaining listeners, but the resets after the catch still run.
                try {
                    for (TcCallManagerListener l : mUAListener) {
						l.onCallIdle(call, state, substate, options, number, name);
                    	}
                } catch (Exception e) {
                	Log.d(TAG, "***test*****mUAListener*****STATE_IDLE******Exception...");
                	e.printStackTrace();
                }
                // Restores the defaults that later paths test: firstMute true means the next
                // connect does not mute, and isOutline is set true again only by the trunk
                // branches below. The notification with the fixed id 98765 is then removed.
                Monitor_homegate.firstMute = true;
                CallActivity.isOutline = false;
                Constant.mNotificationManager.cancel(98765);
				break;

            // Dialing only notifies listeners; CALL_STATE and the screen are left as they are.
            case STATE_DIALING:
                // Tell flow that we are dialing
                for (TcCallManagerListener l : mUAListener)
                    l.onCallDialing(call, state, substate, options, number, name);
                break;
            case STATE_RINGING:

                // Ringing wakes and unlocks the screen and pauses media before the listeners and
                // the routing run.
                if(screenKeeper != null)
                    screenKeeper.lightAndUnlockScreen();

                Log.d(TAG, "onCallIncomingAndRinging number is "+number);
                MediaPlayerUtils.pausePlayer();
                // For options 8 or 9 the number is replaced by the last trunk caller ID, and the
                // listeners and all routing below see that value. Because number is reassigned
                // here, it is not effectively final, which is why the threaded branches copy it
                // into final locals.
                if(8 == options || 9 == options) {
                    number = trunkNumber;
                    System.out.println("*************ObbefenCallManagerAgent:--->action:[set number=trunkNumber]---->trunkNumber="+trunkNumber);
                }

                // Listeners hear about the call before the screen broadcast is sent.
                for (TcCallManagerListener l : mUAListener)
                    l.onCallIncomingAndRinging(call, state, substate, options, number, name);

                CallActivity.isOutline = false;

                // Routes to a screen by the first match, in this order: ODPList or a leading B
                // opens the monitor; IDPList or SMPList opens the call screen; a non-empty trunk
                // number opens the call screen with that number and sets isOutline; anything else
                // opens the call screen with the plain number. Example: options 8 with trunk ID
                // 555, which no list holds, takes the trunk branch and shows 555.
                if ((EhomeActivity.ODPList != null && EhomeActivity.ODPList.contains(number)) || number.startsWith("B")) {
                    Log.d(TAG, "start.monitor");
                    LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
                            new Intent("start.monitor").putExtra(
                                    InCallScreen.CALL_TYPE, InCallScreen.INCOMINGCALL).putExtra(
                                    InCallScreen.NUMBER, number));
                } else if (EhomeActivity.IDPList != null && EhomeActivity.IDPList.contains(number)) {
                    Log.d(TAG, "start.callincreen");
                    LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
                            new Intent("start.callincreen").putExtra(
                                    InCallScreen.CALL_TYPE, InCallScreen.INCOMINGCALL).putExtra(
                                    InCallScreen.NUMBER, number));
                } else if (EhomeActivity.SMPList != null && EhomeActivity.SMPList.contains(number)) {
                    LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
                            new Intent("start.callincreen").putExtra(
                                    InCallScreen.CALL_TYPE, InCallScreen.INCOMINGCALL).putExtra(
                                    InCallScreen.NUMBER, number));
                } else if(trunkNumber != null && !trunkNumber.equals("")) {

                    CallActivity.isOutline = true;

                    LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
                            new Intent("start.callincreen").putExtra(
                                    InCallScreen.CALL_TYPE, InCallScreen.INCOMINGCALL).putExtra(
                                    InCallScreen.NUMBER, trunkNumber));

                } else {

                    CallActivity.isOutline = false;

                    LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
                            new Intent("start.callincreen").putExtra(
                                    InCallScreen.CALL_TYPE, InCallScreen.INCOMINGCALL).putExtra(
                                    InCallScreen.NUMBER, number));
                }

                // CALL_STATE gets 3 when options is 1 and 2 for any other value.
                if (options == 1)
                    NotifyService.CALL_STATE = 3;
                else
                    NotifyService.CALL_STATE = 2;
               
                // When HotKeyOpenDoor reports that it is running, the close-dialog action is
                // broadcast once the call screen has been requested.
                if (HotKeyOpenDoor.isRunning) {
                    Intent hkIntent = new Intent();
                    hkIntent.setAction("obbefen.broadcast.closedialog");
                    LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(hkIntent);
                }

                System.out.println("*************ObbefenCallManagerAgent:--->state ringing end ---->number="+number);
                break;
            case STATE_WAITANSWER:

                // An outgoing call waiting for an answer uses the same routing order as ringing,
                // tagged OUTGOINGCALL, but no options-based trunk substitution is done first.
                if(screenKeeper != null)
                    screenKeeper.lightAndUnlockScreen();

                Log.d(TAG, "************STATE_WAITANSWER play ringback");
                if ((EhomeActivity.ODPList != null && EhomeActivity.ODPList.contains(number)) || number.startsWith("B")) {
                    Log.d(TAG, "start.monitor");
                    LocalBroadcastManager
                            .getInstance(Constant.ehomeContext)
                            .sendBroadcast(
                                    new Intent("start.monitor").putExtra(
                                            InCallScreen.CALL_TYPE, InCallScreen.OUTGOINGCALL)
                                            .putExtra(InCallScreen.NUMBER, number));
                } else if (EhomeActivity.IDPList != null && EhomeActivity.IDPList.contains(number)) {
                    Log.d(TAG, "start.callincreen");
                    LocalBroadcastManager
                            .getInstance(Constant.ehomeContext)
                            .sendBroadcast(
                                    new Intent("start.callincreen").putExtra(
                                            InCallScreen.CALL_TYPE, InCallScreen.OUTGOINGCALL)
                                            .putExtra(InCallScreen.NUMBER, number));
                } else if (EhomeActivity.SMPList != null && EhomeActivity.SMPList.contains(number)) {
                    LocalBroadcastManager
                            .getInstance(Constant.ehomeContext)
                            .sendBroadcast(
                                    new Intent("start.callincreen").putExtra(
                                            InCallScreen.CALL_TYPE, InCallScreen.OUTGOINGCALL)
                                            .putExtra(InCallScreen.NUMBER, number));
                } else if(trunkNumber != null && !trunkNumber.equals("")) {
                    CallActivity.isOutline = true;

                    LocalBroadcastManager
                            .getInstance(Constant.ehomeContext)
                            .sendBroadcast(
                                    new Intent("start.callincreen").putExtra(
                                            InCallScreen.CALL_TYPE, InCallScreen.OUTGOINGCALL)
                                            .putExtra(InCallScreen.NUMBER, trunkNumber));

                } else {
                    CallActivity.isOutline = false;

                    LocalBroadcastManager
                            .getInstance(Constant.ehomeContext)
                            .sendBroadcast(
                                    new Intent("start.callincreen").putExtra(
                                            InCallScreen.CALL_TYPE, InCallScreen.OUTGOINGCALL)
                                            .putExtra(InCallScreen.NUMBER, number));
                }
                // Copies the arguments into final locals so the anonymous thread can capture them;
                // the number parameter is reassigned in the ringing case, so it is not effectively
                // final.
                final int fcall = call;
                final int fstate = state;
                final int fsubstate = substate;
                final int foptions = options;
                final String fnumber = number;
                final String fname = name;
                
                // Listeners are told half a second after the screen broadcast, on a separate
                // thread, so this handler returns without waiting. CALL_STATE becomes 4 at once,
                // before they run.
                new Thread() {
                    public void run() {
                    	SystemClock.sleep(500);
                    	Log.d(TAG, "******test11*******InCallScreen---state="+InCallScreen.isRun);
                        for (TcCallManagerListener l : mUAListener) {
                        	
                           l.onCallWaitAnswer(fcall, fstate, fsubstate, foptions, fnumber, fname); 
                        }
                    }
                }.start(); 
               
                NotifyService.CALL_STATE = 4;
                break;
            case STATE_CONNECT:
                // Any options value other than 0x40 ends NotifyService's call and notifies
                // listeners from a thread. A value of 0x40 instead wakes the screen and opens a
                // broadcast-call screen without notifying listeners.
                if (options != 0x40) {
                    NotifyService.endCall();
                    Log.d(TAG, "*****STATE_CONNECT stop ringtone and ringback");
                    final int fcall1 = call;
                    final int fstate1 = state;
                    final int fsubstate1 = substate;
                    final int foptions1 = options;
                    final String fnumber1 = number;
                    final String fname1 = name;
                    new Thread() {
                        public void run() {
                            // If firstMute is false, the call is muted on id 0. If either
                            // condition holds, the thread waits one second and clears
                            // DisplayExtPhone.isCallODP before notifying listeners. With firstMute
                            // true and isCallODP false, listeners are called at once on the
                            // thread.
                            if (!Monitor_homegate.firstMute || DisplayExtPhone.isCallODP) {
                                if(!Monitor_homegate.firstMute)
                                    Instance().MuteOnCall(0);
                                SystemClock.sleep(1000);
                                DisplayExtPhone.isCallODP = false;
                            }
                            for (TcCallManagerListener l : mUAListener)
                                l.onCallConnect(fcall1, fstate1, fsubstate1, foptions1, fnumber1,
                                        fname1);
                        }
                    }.start();
                    // CALL_STATE is set to 1 on the handler's own thread, usually before the
                    // worker has notified listeners.
                    NotifyService.CALL_STATE = 1;
                } else {
                    if(screenKeeper != null)
                        screenKeeper.lightAndUnlockScreen();
                    // Broadcast-call routing has no monitor branch. An ODPList or B-prefixed
                    // number goes to the trunk branch when a trunk number is set, and otherwise to
                    // the plain call screen; every branch is tagged BROADCAST_CALL.
                    if (EhomeActivity.IDPList != null && EhomeActivity.IDPList.contains(number)) {
                        Log.d(TAG, "start.callincreen");
                        LocalBroadcastManager
                                .getInstance(Constant.ehomeContext)
                                .sendBroadcast(
                                        new Intent("start.callincreen").putExtra(
                                                InCallScreen.CALL_TYPE,
                                                InCallScreen.BROADCAST_CALL).putExtra(
                                                InCallScreen.NUMBER, number));
                    } else if (EhomeActivity.SMPList != null && EhomeActivity.SMPList.contains(number)) {
                        LocalBroadcastManager
                                .getInstance(Constant.ehomeContext)
                                .sendBroadcast(
                                        new Intent("start.callincreen").putExtra(
                                                InCallScreen.CALL_TYPE,
                                                InCallScreen.BROADCAST_CALL).putExtra(
                                                InCallScreen.NUMBER, number));
                    }else if(trunkNumber != null && !trunkNumber.equals("")){
                        CallActivity.isOutline = true;

                        LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
                                new Intent("start.callincreen").putExtra(
                                        InCallScreen.CALL_TYPE,InCallScreen.BROADCAST_CALL)
                                        .putExtra(InCallScreen.NUMBER, trunkNumber));

                    }else{
                        CallActivity.isOutline = false;

                        LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(
                                new Intent("start.callincreen").putExtra(
                                        InCallScreen.CALL_TYPE, InCallScreen.BROADCAST_CALL).putExtra(
                                        InCallScreen.NUMBER, number));
                    }
                    if (HotKeyOpenDoor.isRunning) {
                        Intent hkIntent = new Intent();
                        hkIntent.setAction("obbefen.broadcast.closedialog");
                        LocalBroadcastManager.getInstance(Constant.ehomeContext).sendBroadcast(hkIntent);
                    }
                    NotifyService.CALL_STATE = 1;
                }
                break;
            // The hold and conference states only pass the event to the matching listener method;
            // CALL_STATE and the screen are unchanged.
            case STATE_LOCAL_HOLD:

                for (TcCallManagerListener l : mUAListener)
                    l.onCallLocalHold(call, state, substate, options, number, name);
                break;
            case STATE_REMOTE_HOLD:

                for (TcCallManagerListener l : mUAListener)
                    l.onCallRemoteHold(call, state, substate, options, number, name);
                break;
            case STATE_LOCAL_REMOTE_HOLD:

                for (TcCallManagerListener l : mUAListener)
                    l.onCallLocalRemoteHold(call, state, substate, options, number, name);
                break;
            case STATE_CONFERENCE:
                Log.d(TAG, "STATE_CONFERENCE");
                for (TcCallManagerListener l : mUAListener)
                    l.onCallConference(call, state, substate, options, number, name);
                break;
            case STATE_WAITONHOOK:
                Log.d(TAG, "************STATE_WAITONHOOK");
                final int fcall2 = call;
                final int fstate2 = state;
                final int fsubstate2 = substate;
                final int foptions2 = options;
                final String fnumber2= number;
                final String fname2 = name;
                
                // On-hook waiting notifies listeners half a second later from a worker thread, as
                // the wait-answer case does, and changes nothing else here.
                new Thread(){
                	public void run() {
                		SystemClock.sleep(500);
                		for (TcCallManagerListener l : mUAListener) {
                			l.onCallWaitOnHook(fcall2, fstate2, fsubstate2, foptions2, fnumber2, fname2);
                        }
                	}
                }.start();
                break;
            // Unknown states are ignored, although state and odpNum have already been overwritten
            // with the new values.
            default:
                break;

            }
		}else{

            // No listener hears this state, and CALL_STATE is left unchanged.
            Log.d(TAG, "************hasSystemCall--->");
            hangup();
		}
	}

	/**
	 * Passes new-session notices to every call listener unchanged; no state is kept here.
	 */
	public void OnNewSessionCreated(int line, int sessionid, int options)
	{
		System.out.println("ObbefenCallManagerAgent::OnNewSessionCreated........");
		for (TcCallManagerListener l : mUAListener)
		{	
			l.onNewSessionCreated(line, sessionid, options);
		}
	}

	/**
	 * Registration listeners are kept apart from call listeners, so only
	 * OnRegistrationStateChanged reaches them. The same ArrayList duplicate rules as for
	 * mUAListener apply.
	 */
	private ArrayList<RegisterListener> mRegisterListener  = new ArrayList<RegisterListener>();

	public void registerRAListener(RegisterListener ua)
    {
		mRegisterListener.add(ua);
    }

    public void unregisterRAListener(RegisterListener ua)
    {
    	mRegisterListener.remove(ua);
    }
    /**
     * Passes the line, registration id and success flag to each registration listener as received.
     */
    public void OnRegistrationStateChanged(int line, int regid, int success)
    {
		System.out.println("ObbefenCallManagerAgent::OnRegistrationStateChanged........");
		for (RegisterListener l : mRegisterListener)
			l.onRegistrationStateChanged(line,regid,success);
    }

	/**
	 * Stores the trunk caller ID before forwarding, so both the listeners and a later ringing or
	 * connect event see the new value. A null trunkcid clears it, and the routing branches then
	 * skip the trunk case.
	 */
	public void OnReportTrunkInfo(int call, int state, String trunkline, String trunkgroup, String trunkcid){
		System.out.println("ObbefenCallManagerAgent::OnReportTrunkInfo........trunkcid is "+trunkcid);
		trunkNumber = trunkcid;
    	for (TcCallManagerListener l : mUAListener)
    	{	
    		l.onReportTrunkInfo(call, state, trunkline, trunkgroup, trunkcid);
    	}
    }
	
	/**
	 * Passes the remote address and port to the call listeners; nothing is stored.
	 */
	public void OnReportJPEGInfo(String remoteaddress, int port){
		System.out.println("ObbefenCallManagerAgent::OnReportJPEGInfo........"+remoteaddress+":"+port);
    	for (TcCallManagerListener l : mUAListener)
    	{	
    		l.onReportJPEGInfo(remoteaddress, port);
    	}
    }
    	
	/**
	 * Only the address, name, password and RTSP port are kept. cameratype and cameraurl are not
	 * stored, and the call listeners are not notified.
	 */
	public void OnReportIPCameraInfo(String remoteaddress, String cameraname, String password,
            String rtspport, String cameratype, String cameraurl){
		System.out.println("ObbefenCallManagerAgent::OnReportIPCameraInfo........"+remoteaddress+":"+cameraname+":"+rtspport);
		setCamera(remoteaddress,cameraname,password,rtspport);
    }
    
    /**
     * This handler and the DTMF and packet-loss handlers below log the event and pass it unchanged
     * to each call listener.
     */
    public void OnReportBusyCallPartnerInfo(String remoteaddress){
    	System.out.println("ObbefenCallManagerAgent::OnReportBusyCallPartnerInfo........"+remoteaddress);
    	for (TcCallManagerListener l : mUAListener)
    	{	
    		l.onReportBusyCallPartnerInfo(remoteaddress);
    	}
    }

    public void OnReportInbandDTMFInfo(int call)
    {
    	System.out.println("ObbefenCallManagerAgent::OnReportInbandDTMFInfo........"+call);
    	for (TcCallManagerListener l : mUAListener)
    	{	
    		l.onReportInbandDTMFInfo(call);
    	}
    }
    
    public void OnReportOutbandDTMFInfo(int call)
    {
    	System.out.println("ObbefenCallManagerAgent::OnReportOutbandDTMFInfo........"+call);
    	for (TcCallManagerListener l : mUAListener)
    	{	
    		l.onReportOutbandDTMFInfo(call);
    	}
    }

	/**
	 * Logs both counts before forwarding them; any ratio is left to the listeners, so 5 lost out
	 * of 200 reaches them as the pair 200 and 5.
	 */
	public void onReportVoicePacketLossInfo(int totalCount, int lossCount) {
		System.out.println("ObbefenCallManagerAgent::onReportVoicePacketLossInfo........");
		System.out.println("total packet is "+ totalCount+"    loss is "+lossCount);
    	for (TcCallManagerListener l : mUAListener)
    	{	
    		l.onReportVoicePacketLossInfo(totalCount, lossCount);
    	}	
	}

	/**
	 * password needs the class prefix because the parameter of the same name hides the static
	 * field; the other three parameters have different names and assign directly.
	 */
	private static void setCamera(String remoteaddress,String cameraname, String password, String rtspport) {
		address = remoteaddress;
        name = cameraname;
        ObbefenCallManagerAgent.password = password;
        port = rtspport;
	}
	
	/**
	 * Clears all four camera fields, after which getCameraAddr returns null until another camera
	 * report arrives.
	 */
	public static void resetCamera(){
		address = null;
        name = null;
        password = null;
        port = null;
	}
	
	/**
	 * Returns a URL only when all four camera fields are non-null and non-empty, yet only the
	 * address and port go into it. Example: with address cam1, port 8080 and any non-empty name
	 * and password, the result ends in cam1:8080/; an empty password gives null.
	 */
	public static String getCameraAddr(){//http://%s:%s/
		if (address!=null && name!=null && password != null && port != null 
				&& !"".equalsIgnoreCase(address) && !"".equalsIgnoreCase(name) 
				&& !"".equalsIgnoreCase(password)&& !"".equalsIgnoreCase(port)) {
			return "http://"+address+":"+port+"/";
		} else {
			return null; 
		}
	}

    /**
     * Every tone event, stops included, first broadcasts a system-wide pause command for the
     * platform music service through Context.sendBroadcast, not the local bus. Then ids 0 and 1
     * stop tones, 4 plays the ringtone for odpNum unless the Chime ini key is 0, 5 and 9 play the
     * busy tone, and 10 plays ringback. Any other id does nothing beyond the pause.
     */
    public void OnPlayTone (int call, int toneid){
    	System.out.println("ObbefenCallManagerAgent::OnPlayTone with sessionid "+call+" and toneid "+toneid+"........");
    	
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        Constant.ehomeContext.sendBroadcast(i);
    	switch(toneid){
    	case 0:
    		stopTone();
    		break;
    	case 1:
    		stopTone();
    		break;
    	case 4:
			if(!FileUtils.getIniKey("Chime").equals("0"))
    		{
				playRingtone(odpNum);
                }
    		break;
    	case 5:
            playBusytone();
    		break;
    	case 9:
            playBusytone();
    		break;
    	case 10:
            playRingback();
    		break;
    	default:
    		break;
    	}
        
	}
    /**
     * Accepts log-file change events and does nothing with them.
     */
    public void OnLogFileChanged(int call){
    }
    public native int CodecForceUpdate();
    public native int ConfigCallManager(String config);
    /**
     * Runs a command string in native code. The volume helpers below pass shell echo commands that
     * write into sysfs files, with an empty second argument.
     */
    public native int MySystemCmd(String cmd,String arg);
    /**
     * Writes the digit for levels 0 through 5 into the speaker-level sysfs file through
     * MySystemCmd; any other value, such as 6 or -1, does nothing. Example: 3 sends echo 3 into
     * that file. The result of MySystemCmd is ignored, and Instance() creates the singleton if it
     * does not yet exist.
     */
    public static void setCallVolume(int volume){
    	String strTemp = "";
    	switch(volume) 
    	{
    	case 0:
        {
            strTemp = "echo 0 > /sys/devices/platform/speakerlevel/writelevel"; 
            Instance().MySystemCmd(strTemp,"");
            break;
        }
        case 1:
        {
            strTemp = "echo 1 > /sys/devices/platform/speakerlevel/writelevel";  
            Instance().MySystemCmd(strTemp,"");
            break;
        }
        case 2:
        {
            strTemp = "echo 2 > /sys/devices/platform/speakerlevel/writelevel"; 
            Instance().MySystemCmd(strTemp,"");
            break;
        }
        case 3:
        {
            strTemp = "echo 3 > /sys/devices/platform/speakerlevel/writelevel";                       
            Instance().MySystemCmd(strTemp,"");
            break;
        }
        case 4:
        {
            strTemp = "echo 4 > /sys/devices/platform/speakerlevel/writelevel";       
            Instance().MySystemCmd(strTemp,"");
            break;
        }
        case 5:
        {
            {
                strTemp = "echo 5 > /sys/devices/platform/speakerlevel/writelevel";				
                Instance().MySystemCmd(strTemp,"");
            }
            break;
        }
        default:	    		
            break;
    	} 
    }
    
    /**
     * Writes 1 to the volume-key sysfs switch; setVolKeyOff writes 0 to the same file.
     */
    public static void setVolKeyOn(){
    	System.out.println("setVolKeyOn!");
    	String strTemp = "echo 1 > /sys/devices/platform/volkeyonoff/writevalue";
    	Instance().MySystemCmd(strTemp,"");
    }
    
    public static void setVolKeyOff(){
    	System.out.println("setVolKeyOff!");
    	String strTemp = "echo 0 > /sys/devices/platform/volkeyonoff/writevalue";
    	Instance().MySystemCmd(strTemp,"");
    }
    /**
     * Native call-control methods, called on the singleton. Wherever this class uses them, as in
     * hangup and the connect thread, their int results are ignored.
     */
    public native int Register(int line);
    public native int Reregister(int line);
    public native int UISendSIPNATKeepalive(int line);
    public native int UISendSIPRegister(int line);

    public native int AnswerCall(int call);
    public native int Conference(int line, int call);
    public native int Unregister(int line);

	public native int InitCallManager();
	public native int StartCallManager();
	public native int StopCallManager();
    public native int StopAudioMW();
    public native int CancelCall(int callId);

    /**
     * Builds one flat tag string of audio and video settings and hands it to the native layer
     * through ConfigITRIMW. The video values describe a full 720 by 480 frame with no crop offset,
     * and the slice size is computed as 1600*6 = 9600.
     */
    public void ConfigITRI(){
    	String config = "<ITRI>"+      
            "<Audio_VADENABLE>"+0+"</Audio_VADENABLE>"+        
            "<Audio_VADTHRESHOLD>"+200+"</Audio_VADTHRESHOLD>"+        
            "<Audio_AECENABLE>"+1+"</Audio_AECENABLE>"+        
            "<Audio_AECTAIL>"+500+"</Audio_AECTAIL>"+      
            "<Audio_LAG>"+0+"</Audio_LAG>"+        
            "<Audio_ADAPTIVE_JITTER_BUF>"+0+"</Audio_ADAPTIVE_JITTER_BUF>"+        
            "<Audio_MAXDELAY>"+300+"</Audio_MAXDELAY>"+        
            "<Audio_NORMALDELAY>"+40+"</Audio_NORMALDELAY>"+        
            "<Audio_UPPER_BOUND_RANGE>"+30+"</Audio_UPPER_BOUND_RANGE>"+        
            "<Audio_LOWER_BOUND_RANGE>"+30+"</Audio_LOWER_BOUND_RANGE>"+        
            "<Audio_V_ON_A0_THRESHOLD>"+100+"</Audio_V_ON_A0_THRESHOLD>"+        
            "<Audio_V_ON_A1_THRESHOLD>"+75+"</Audio_V_ON_A1_THRESHOLD>"+        
            "<Audio_V_ON_A3_THRESHOLD>"+15+"</Audio_V_ON_A3_THRESHOLD>"+        
            "<Audio_V_OFF_A0_THRESHOLD>"+15+"</Audio_V_OFF_A0_THRESHOLD>"+        
            "<Audio_V_OFF_A1_THRESHOLD>"+25+"</Audio_V_OFF_A1_THRESHOLD>"+        
            "<Audio_V_OFF_A3_THRESHOLD>"+70+"</Audio_V_OFF_A3_THRESHOLD>"+        
            "<Audio_JB_ALPHA>"+50+"</Audio_JB_ALPHA>"+        
            "<Audio_AGCENABLE>"+0+"</Audio_AGCENABLE>"+        
            "<Audio_AGCTXLEVEL>"+50+"</Audio_AGCTXLEVEL>"+
            "<Audio_AGCTXMAXGAIN>"+400+"</Audio_AGCTXMAXGAIN>"+        
            "<Audio_AGCRXLEVEL>"+90+"</Audio_AGCRXLEVEL>"+        
            "<Audio_AGCRXMAXGAIN>"+400+"</Audio_AGCRXMAXGAIN>"+        
            "<Audio_AGCCONFERENCETXLEVEL>"+60+"</Audio_AGCCONFERENCETXLEVEL>"+        
            "<Audio_AGCCONFERENCETXMAXGAIN>"+400+"</Audio_AGCCONFERENCETXMAXGAIN>"+        
            "<Audio_TX_GAIN>"+3+"</Audio_TX_GAIN>"+    
            "<Audio_RX_GAIN>"+0+"</Audio_RX_GAIN>"+
            "<Audio_G723_BITRATE>"+1+"</Audio_G723_BITRATE>"+        
            "<Audio_AMR_WB_BITRATE>"+1+"</Audio_AMR_WB_BITRATE>"+        
            "<Audio_AMR_NB_BITRATE>"+1+"</Audio_AMR_NB_BITRATE>"+        
            "<Audio_ILBC_BITRATE>"+1+"</Audio_ILBC_BITRATE>"+        
            "<Audio_COUNTRY_TONE>USA</Audio_COUNTRY_TONE>"+        
            "<Audio_INPUTVOL>"+8+"</Audio_INPUTVOL>"+        
            "<Audio_OUTPUTVOL>"+9+"</Audio_OUTPUTVOL>"+             
            "<Audio_SPEAKERENABLE>"+1+"</Audio_SPEAKERENABLE>"+        
            "<Audio_MINDELAY>"+40+"</Audio_MINDELAY>"+        
            "<Audio_DROP_THRESHOLD>"+3+"</Audio_DROP_THRESHOLD>"+        
            "<Audio_V_ON_A0_LOW_THRESHOLD>"+1+"</Audio_V_ON_A0_LOW_THRESHOLD>"+        
            "<Audio_V_ON_A1_LOW_THRESHOLD>"+1+"</Audio_V_ON_A1_LOW_THRESHOLD>"+        
            "<Audio_V_ON_A3_LOW_THRESHOLD>"+1+"</Audio_V_ON_A3_LOW_THRESHOLD>"+        
            "<Audio_V_OFF_A0_LOW_THRESHOLD>"+1+"</Audio_V_OFF_A0_LOW_THRESHOLD>"+        
            "<Audio_V_OFF_A1_LOW_THRESHOLD>"+1+"</Audio_V_OFF_A1_LOW_THRESHOLD>"+        
            "<Audio_V_OFF_A3_LOW_THRESHOLD>"+1+"</Audio_V_OFF_A3_LOW_THRESHOLD>"+
            "<Video_FRAMERATE>"    + 10 + "</Video_FRAMERATE>"+
            "<Video_BITRATE>"     + 1024 + "</Video_BITRATE>"+
            
            "<Video_CAPTURECROPLEFT>" + 0 + "</Video_CAPTURECROPLEFT>"+
            "<Video_CAPTURECROPTOP>"  + 0 + "</Video_CAPTURECROPTOP>"+
            "<Video_CAPTURECROPWIDTH>" + 720 + "</Video_CAPTURECROPWIDTH>"+
            "<Video_CAPTURECROPHEIGHT>" + 480 + "</Video_CAPTURECROPHEIGHT>"+
            
            "<Video_DISPLAYCROPLEFT>" + 0 + "</Video_DISPLAYCROPLEFT>"+
            "<Video_DISPLAYCROPTOP>" + 0 + "</Video_DISPLAYCROPTOP>"+
            "<Video_DISPLAYCROPWIDTH>" + 720 + "</Video_DISPLAYCROPWIDTH>"+
            "<Video_DISPLAYCROPHEIGHT>" + 480 + "</Video_DISPLAYCROPHEIGHT>"+
            "<Video_H264_WIDTH>" + 720 + "</Video_H264_WIDTH>"+
            "<Video_H264_HEIGHT>" + 480 + "</Video_H264_HEIGHT>"+

            "<Video_H264_ENCODER_SLICEMODE>"+ 1 +"</Video_H264_ENCODER_SLICEMODE>"+          
            "<Video_ENCODER_SLICESIZE>"+ 1600*6 +"</Video_ENCODER_SLICESIZE>"+
            "<Video_ENCODER_ENABLE_AUTOSKIP>"+ 0 +"</Video_ENCODER_ENABLE_AUTOSKIP>"+          
            "<Video_ENCODER_GOPSIZE>"+ 15 +"</Video_ENCODER_GOPSIZE>"+
            
            "<Video_DISPLAY_IMGOVERLAY>"+ 0 +"</Video_DISPLAY_IMGOVERLAY>"+        
            "<Video_DISPLAY_IMGFLIP>"+ -1 +"</Video_DISPLAY_IMGFLIP>"+
            "<Video_DISPLAY_IMGROTATION>"+ 0 +"</Video_DISPLAY_IMGROTATION>"+

            "<Video_CAPTURE_IMGOVERLAY>"+ 1 +"</Video_CAPTURE_IMGOVERLAY>"+
            "<Video_CAPTURE_IMGFLIP>"+ -1 +"</Video_CAPTURE_IMGFLIP>"+
            "<Video_CAPTURE_IMGROTATION>"+ 0 +"</Video_CAPTURE_IMGROTATION>"+
        
            "<Video_AVSYNC_FLAG>"+ 0 +"</Video_AVSYNC_FLAG>"+
            "<Video_PACKET_LOSS_CHECK_FLAG>"+ 1 +"</Video_PACKET_LOSS_CHECK_FLAG>"+
        
            "<Video_AUDIO_VIDEO_OFFSET>"+ 0 +"</Video_AUDIO_VIDEO_OFFSET>"+
            "<Video_MIN_VOICE_JB_NUM>"+ 0 +"</Video_MIN_VOICE_JB_NUM>"+
            "<Video_MIN_VJB_FRAME>"+ 2 +"</Video_MIN_VJB_FRAME>"+
            "<Video_MAX_VJB_FRAME>"+ 10 +"</Video_MAX_VJB_FRAME>"+
            "</ITRI>";
    	// Passes Constant.SMP_TYPE in the slot named callId, plus two paths for the native library
    	// file: one in the lib folder of the app's data directory and one directly in that
    	// directory.
    	ConfigITRIMW(config, Constant.SMP_TYPE, "/data/data/"+Constant.ehomeContext.getPackageName()+"/lib/libITRI.so","/data/data/"+Constant.ehomeContext.getPackageName()+"/libITRI.so");
    }
    
    /**
     * Template holding only the H.264 size and the capture and display crop values, all set to a
     * full 720 by 480 frame at origin 0,0. setCameraLayoutConfig builds new strings from it and
     * leaves it as it is.
     */
    static String VEDIO_CONFIG = "<ITRI>"+
            
            "<Video_H264_WIDTH>" + 720 + "</Video_H264_WIDTH>"+
            "<Video_H264_HEIGHT>" + 480 + "</Video_H264_HEIGHT>"+

            "<Video_CAPTURECROPLEFT>" + 0 + "</Video_CAPTURECROPLEFT>"+
            "<Video_CAPTURECROPTOP>"  + 0 + "</Video_CAPTURECROPTOP>"+
            "<Video_CAPTURECROPWIDTH>" + 720 + "</Video_CAPTURECROPWIDTH>"+
            "<Video_CAPTURECROPHEIGHT>" + 480 + "</Video_CAPTURECROPHEIGHT>"+
            
            "<Video_DISPLAYCROPLEFT>" + 0 + "</Video_DISPLAYCROPLEFT>"+
            "<Video_DISPLAYCROPTOP>" + 0 + "</Video_DISPLAYCROPTOP>"+
            "<Video_DISPLAYCROPWIDTH>" + 720 + "</Video_DISPLAYCROPWIDTH>"+
            "<Video_DISPLAYCROPHEIGHT>" + 480 + "</Video_DISPLAYCROPHEIGHT>"+

            "</ITRI>";
    
    /**
     * Chooses video crop and encode sizes from myDevice, RegisterActivity.getDeviceType() and
     * whether the peer is an ODP call, then passes the result to CustomizeVideoParameter. Each
     * rewrite finds the text from an opening tag up to its closing tag and swaps it for the tag
     * plus a new value. Example: the Video_CAPTURECROPTOP opening tag followed by 0 becomes the
     * same tag followed by 60. Every lookup uses the unchanged template, so each tag can be
     * rewritten at most once per chain.
     */
    public void setCameraLayoutConfig(int myDevice, boolean isOdpCall) {
        String config="";
        // For ODP calls only the local device type matters; myDevice is not consulted.
        if(isOdpCall) {
            // Device type 2 moves the capture window down by 60 and the display window to 96,80,
            // keeping 720 by 480 for capture, display and encode.
            if(RegisterActivity.getDeviceType() == 2) {
                Log.i(TAG, "ODP'<==>10'");
                config = VEDIO_CONFIG.replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPTOP>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPTOP>")), "<Video_CAPTURECROPTOP>" + 60).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPLEFT>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPLEFT>")), "<Video_CAPTURECROPLEFT>" + 0).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPWIDTH>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPWIDTH>")), "<Video_CAPTURECROPWIDTH>" + 720).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPHEIGHT>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPHEIGHT>")), "<Video_CAPTURECROPHEIGHT>" + 480).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPTOP>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPTOP>")), "<Video_DISPLAYCROPTOP>" + 80).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPLEFT>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPLEFT>")), "<Video_DISPLAYCROPLEFT>" + 96).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPWIDTH>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPWIDTH>")), "<Video_DISPLAYCROPWIDTH>" + 720).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPHEIGHT>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPHEIGHT>")), "<Video_DISPLAYCROPHEIGHT>" + 480).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_H264_WIDTH>"), VEDIO_CONFIG.indexOf("</Video_H264_WIDTH>")), "<Video_H264_WIDTH>" + 720).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_H264_HEIGHT>"), VEDIO_CONFIG.indexOf("</Video_H264_HEIGHT>")), "<Video_H264_HEIGHT>" + 480);
            }
            // Device type 1 writes back the template's own values, so the result equals
            // VEDIO_CONFIG.
            if(RegisterActivity.getDeviceType() == 1) {
                Log.i(TAG, "ODP'<==>7'");
                config = VEDIO_CONFIG.replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPTOP>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPTOP>")), "<Video_CAPTURECROPTOP>" + 0).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPLEFT>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPLEFT>")), "<Video_CAPTURECROPLEFT>" + 0).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPWIDTH>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPWIDTH>")), "<Video_CAPTURECROPWIDTH>" + 720).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPHEIGHT>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPHEIGHT>")), "<Video_CAPTURECROPHEIGHT>" + 480).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPTOP>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPTOP>")), "<Video_DISPLAYCROPTOP>" + 0).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPLEFT>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPLEFT>")), "<Video_DISPLAYCROPLEFT>" + 0).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPWIDTH>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPWIDTH>")), "<Video_DISPLAYCROPWIDTH>" + 720).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPHEIGHT>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPHEIGHT>")), "<Video_DISPLAYCROPHEIGHT>" + 480).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_H264_WIDTH>"), VEDIO_CONFIG.indexOf("</Video_H264_WIDTH>")), "<Video_H264_WIDTH>" + 720).
                        replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_H264_HEIGHT>"), VEDIO_CONFIG.indexOf("</Video_H264_HEIGHT>")), "<Video_H264_HEIGHT>" + 480);
            }
            // Device type 3, and any type other than 1 or 2, leaves config empty, and the empty
            // string is still sent at the end.
            if(RegisterActivity.getDeviceType() == 3) {
                Log.i(TAG, "ODP'<==>smp");
            }
            
        } else {
        
            // For non-ODP calls, myDevice picks the case and the local device type picks the
            // layout inside it; every pairing that is not rewritten below leaves config empty.
            switch(myDevice) {
                case 1:
                    // myDevice 1 with device type 2 gives 640 by 480 for capture, display and
                    // encode, with the capture window at 192,20 and the display window at 192,30.
                    if (RegisterActivity.getDeviceType() == 2) {
                        Log.i(TAG, "7'<==>10'");
                        config = VEDIO_CONFIG.replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPTOP>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPTOP>")), "<Video_CAPTURECROPTOP>" + 20).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPLEFT>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPLEFT>")), "<Video_CAPTURECROPLEFT>" + 192).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPWIDTH>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPWIDTH>")), "<Video_CAPTURECROPWIDTH>" + 640).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPHEIGHT>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPHEIGHT>")), "<Video_CAPTURECROPHEIGHT>" + 480).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPTOP>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPTOP>")), "<Video_DISPLAYCROPTOP>" + 30).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPLEFT>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPLEFT>")), "<Video_DISPLAYCROPLEFT>" + 192).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPWIDTH>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPWIDTH>")), "<Video_DISPLAYCROPWIDTH>" + 640).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPHEIGHT>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPHEIGHT>")), "<Video_DISPLAYCROPHEIGHT>" + 480).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_H264_WIDTH>"), VEDIO_CONFIG.indexOf("</Video_H264_WIDTH>")), "<Video_H264_WIDTH>" + 640).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_H264_HEIGHT>"), VEDIO_CONFIG.indexOf("</Video_H264_HEIGHT>")), "<Video_H264_HEIGHT>" + 480);

                    }
                    // myDevice 1 with device type 1 gives 352 by 288 throughout, with capture at
                    // 0,60 and display at 380,60.
                    if (RegisterActivity.getDeviceType() == 1) {
                        Log.i(TAG, "7'<==>7'");
                        config = VEDIO_CONFIG.replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPTOP>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPTOP>")), "<Video_CAPTURECROPTOP>" + 60).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPLEFT>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPLEFT>")), "<Video_CAPTURECROPLEFT>" + 0).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPWIDTH>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPWIDTH>")), "<Video_CAPTURECROPWIDTH>" + 352).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPHEIGHT>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPHEIGHT>")), "<Video_CAPTURECROPHEIGHT>" + 288).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPTOP>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPTOP>")), "<Video_DISPLAYCROPTOP>" + 60).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPLEFT>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPLEFT>")), "<Video_DISPLAYCROPLEFT>" + 380).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPWIDTH>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPWIDTH>")), "<Video_DISPLAYCROPWIDTH>" + 352).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPHEIGHT>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPHEIGHT>")), "<Video_DISPLAYCROPHEIGHT>" + 288).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_H264_WIDTH>"), VEDIO_CONFIG.indexOf("</Video_H264_WIDTH>")), "<Video_H264_WIDTH>" + 352).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_H264_HEIGHT>"), VEDIO_CONFIG.indexOf("</Video_H264_HEIGHT>")), "<Video_H264_HEIGHT>" + 288);
                    }
                    if (RegisterActivity.getDeviceType() == 3) {
                        Log.i(TAG, "7'<==>smp");
                    }
                    break;
                // myDevice 2 rewrites only for device type 1: 640 by 480, with capture at 35,0 and
                // display at 76,0. The other types keep config empty.
                case 2:
                    if (RegisterActivity.getDeviceType() == 2) {
                        Log.i(TAG, "10'<==>10'");
                    }
                    if (RegisterActivity.getDeviceType() == 1) {
                        Log.i(TAG, "10'<==>7'");
                        config = VEDIO_CONFIG.replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPTOP>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPTOP>")), "<Video_CAPTURECROPTOP>" + 0).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPLEFT>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPLEFT>")), "<Video_CAPTURECROPLEFT>" + 35).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPWIDTH>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPWIDTH>")), "<Video_CAPTURECROPWIDTH>" + 640).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_CAPTURECROPHEIGHT>"), VEDIO_CONFIG.indexOf("</Video_CAPTURECROPHEIGHT>")), "<Video_CAPTURECROPHEIGHT>" + 480).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPTOP>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPTOP>")), "<Video_DISPLAYCROPTOP>" + 0).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPLEFT>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPLEFT>")), "<Video_DISPLAYCROPLEFT>" + 76).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPWIDTH>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPWIDTH>")), "<Video_DISPLAYCROPWIDTH>" + 640).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_DISPLAYCROPHEIGHT>"), VEDIO_CONFIG.indexOf("</Video_DISPLAYCROPHEIGHT>")), "<Video_DISPLAYCROPHEIGHT>" + 480).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_H264_WIDTH>"), VEDIO_CONFIG.indexOf("</Video_H264_WIDTH>")), "<Video_H264_WIDTH>" + 640).
                                replace(VEDIO_CONFIG.substring(VEDIO_CONFIG.indexOf("<Video_H264_HEIGHT>"), VEDIO_CONFIG.indexOf("</Video_H264_HEIGHT>")), "<Video_H264_HEIGHT>" + 480);
                    }
                    if (RegisterActivity.getDeviceType() == 3) {
                        Log.i(TAG, "10'<==>smp");
                    }
                    break;
                // myDevice 3 and unknown values only log, so config stays empty.
                case 3:
                    if (RegisterActivity.getDeviceType() == 2) {
                        Log.i(TAG, "smp<==>10'");
                    }
                    if (RegisterActivity.getDeviceType() == 1) {
                        Log.i(TAG, "smp<==>7'");
                    }
                    if (RegisterActivity.getDeviceType() == 3) {
                        Log.i(TAG, "smp<==>smp");
                    }
                    break;
                default:
                    break;
                
            }
        }
        // Called whichever branch ran, even with an empty config; the int result is ignored.
        CustomizeVideoParameter(config);
        
    }

    /**
     * Native entry used by ConfigITRI, taking the tag string, a type value and two library paths.
     */
    public native int ConfigITRIMW(String config,int callId, String path,String path1);
    public native int DisplayVideoRemoteView();
    public native int StopVideoMW();

    public native int GetITRITXGain(int calltype);
    public native int UpdateITRITXGain(int itxgain,int calltype);
    public native int GetITRIRXGain(int calltype);
    public native int UpdateITRIRXGain(int irxgain,int calltype);

    public native int PlayTone(int sessionid, int toneID);
    public native int StopTone(int toneID);
    public native int AttendTransfer(int line, int attendlineid, int options);
    public native int BlindTransfer(int call, String dest);
    public native int HoldCall(int call);
    public native int ResumeCall(int call);
    /**
     * Used by the connect-state thread with call id 0 when firstMute is false.
     */
    public native int MuteOnCall(int call);
    public native int MuteOffCall(int call);
    public native int RejectCall(int call, int rejectnumber);
    public native int ForwardCall(int call, int forwardtype, String forwardaddress);
    

    public native int MuteOnVideo();
    public native int MuteOffVideo();
    public native int OpenVideo(int call);
    public native int CloseVideo(int call);    
    public native int SetCallPartner(int type);
    public native int SetDeviceType(int type);
    public native int PlayDTMF(int call, int sessionID, char dtmf, int dtmftime, int level);
    public native int SendIGNotify(int lineid, String igunitname);
    /**
     * Receives the tag string built in setCameraLayoutConfig, which may be empty.
     */
    public native int CustomizeVideoParameter(String config);
    public native int EndCall(int call);
    public native int MakeCall(int line, String destaddress);
	
	/**
	 * Track whether a recorder and a playback thread currently exist. The init and start helpers
	 * do nothing when their flag is already true, and the quit and stop helpers do nothing when it
	 * is false, so repeated calls have no further effect.
	 */
	static boolean captureOpened = false;
	static boolean playThreadOpened = false;
	
	/**
	 * Microphone recorder, created by doCaptureInit and released and set to null by doCaptureQuit;
	 * it is non-null whenever captureOpened is true.
	 */
	static AudioRecord m_in_rec = null;
	static AudioTrack m_out_trk = null;

	static int validLength = 0;
	/**
	 * Created by doStartAudioPlayback and set to null by doStopAudioPlayback; doWrite dereferences
	 * it, so writes belong between those two calls.
	 */
	static AudioPlaybackThread playbackThread;
	static Handler handlerCapture;
	
	public static void setValidLength(int validLen)
	{
		validLength = validLen;
	}
	
	/**
	 * Start Capture  by  AudioRecord Interface.
	 */
	public static void doStartAudioCapture(){
		
		// doCaptureInit creates a recorder only when none is open, so a second start reuses the
		// existing one. Recording then starts whenever captureOpened is true; doCaptureInit only
		// logs the recorder's state and does not check it.
		doCaptureInit();
		
		if(captureOpened){
			int sdkVersionInt = Integer.parseInt(Build.VERSION.SDK);
			Log.d(TAG,"doStartAudioCapture()---> startRecording");	
			m_in_rec.startRecording();
		}else		
			Log.d(TAG,"doStartAudioCapture()---> XXXX,capture not Opened");
		
	}
	
	
	
	/**
	 * Stop Capture  by  AudioRecord Interface.
	 */
	public static void doStopAudioCapture(){
		
		// Stops the recorder; doCaptureQuit then stops and releases it and clears captureOpened,
		// and finally the audio mode returns to normal. audioManager is set only by the
		// constructor, so the brand-specific step needs Instance() to have run.
		if(captureOpened){
			Log.d(TAG,"doStopAudioCapture()---> stop");
			m_in_rec.stop();
			Log.d(TAG,"doStopAudioCapture()---> aftre stop()");
			
			doCaptureQuit();
			//Turn off hardware AEC on HTC devices
	        if(Build.BRAND.equals("HTC")||Build.BRAND.startsWith("HTC")||Build.BRAND.startsWith("htc")){
	        	Log.d(TAG,"In HTC HW ACE  OFF");
	        	audioManager.setParameters("HTCHWAEC=OFF");
	        }
			// The mode goes back to normal on every device, which also undoes the
			// MODE_IN_COMMUNICATION that doCaptureInit sets on its brand-specific path.
			if(audioManager !=null){
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			
			
		}else
			Log.d(TAG,"doStopAudioCapture()---> XXXX,capture not Opened");
		
	}
	
	/**
	 * Allocate Buffer for Audio Capture .
	 */
	public static void doAllocateBufferForCapture(){		
		// Sizes the capture buffer from the platform minimum for 8000 Hz mono 16-bit audio. That
		// minimum is a byte count, and it is used as is both for the length of this short array
		// and, in doCaptureInit, as the recorder's buffer size. A negative error code from
		// getMinBufferSize makes the array allocation throw NegativeArraySizeException.
		int mRecAudioMinBufSize= AudioRecord.getMinBufferSize(capturesampleRate ,
								AudioFormat.CHANNEL_CONFIGURATION_MONO ,
								AudioFormat.ENCODING_PCM_16BIT);
		audioCaptureBufferSize = mRecAudioMinBufSize;
		audioCaptureBuffer = new short[audioCaptureBufferSize];
		
		// The native side receives the same size and rate, so any change to capturesampleRate must
		// happen before this runs.
		initCaptureJNI(audioCaptureBufferSize,capturesampleRate);				//Init C/C++
	}
	
	/**
	 * Tells native code to quit capture before dropping the buffer. Afterwards doRead logs and
	 * returns 0, and a new doCaptureInit would get size 0, so doAllocateBufferForCapture must run
	 * again first.
	 */
	public static void doFreeBufferForCapture(){
		prepareQuitCapture();		//Quit	C/C++			
		
		audioCaptureBuffer = null;	
		audioCaptureBufferSize = 0;
	}
	
	public static void doCaptureQuit(){
		
		Log.i(TAG,"doCaptureQuit()");
		
		// Acts only while a recorder is open: it stops and releases the recorder, drops the
		// capture handler and clears the flag, so the next doCaptureInit builds a fresh recorder.
		if(captureOpened){
			m_in_rec.stop();
			m_in_rec.release();
			m_in_rec = null;
			
			handlerCapture = null;
			
			captureOpened = false;			
		}
		

	}
	
	public static void doCaptureInit(){
		Log.i(TAG,"doCaptureInit()");
		// Builds the microphone recorder once per open cycle from capturesampleRate and
		// audioCaptureBufferSize, so doAllocateBufferForCapture must have run first. On the
		// brand-matched path it also turns on the hardware echo-cancel parameter and switches to
		// communication mode; doStopAudioCapture reverses both.
		if(!captureOpened){
			Log.d(TAG, "It is a " + Build.BRAND + " phone");
			//Open AEC for HTC HW Ace
	        if(Build.BRAND.equals("HTC")||Build.BRAND.startsWith("HTC")||Build.BRAND.startsWith("htc")){
	        	Log.d(TAG,"In HTC HW ACE");
	        	audioManager.setParameters("HTCHWAEC=ON");
	        	audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	        }
	        Log.d("AudioCapture", "before new AudioRecord()");
	        m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC,
	        		capturesampleRate ,
	        		AudioFormat.CHANNEL_CONFIGURATION_MONO,
	        		AudioFormat.ENCODING_PCM_16BIT,
	        		audioCaptureBufferSize);		
	        Log.d("AudioCapture",Integer.toString(m_in_rec.getState()));
	        Log.d("AudioCapture", "after new AudioRecord()");
				
			// captureOpened becomes true whatever the recorder's state is; the state is only
			// written to the log.
			captureOpened = true;
		}		
	}
	
	/**
	 * Reads up to offset shorts from the microphone into the start of audioCaptureBuffer and
	 * returns how many arrived. Example: offset 160 fills indexes 0 to 159 when enough audio is
	 * ready. A negative AudioRecord error is logged and returned; a closed recorder or a null
	 * buffer gives 0. offset should not exceed the buffer length.
	 */
	static	int doRead(int offset){
		int shortsInBuffer;
		
		if(captureOpened){
							
			if(audioCaptureBuffer == null){
				Log.d(TAG, "audioCaptureBuffer = null, Cancel read..");
			}
			else{
				shortsInBuffer = m_in_rec.read(audioCaptureBuffer,0,offset);
				if(shortsInBuffer<0){
					Log.d(TAG, "read shorts < 0"
							+(audioCaptureBuffer==null?"buffer=null":"buffer != null")
							);
				}
				return shortsInBuffer;
			}
		}		
		return 0;
	}
	
	/**
	 * Set only by the constructor, so the static helpers that use it depend on Instance() having
	 * been called.
	 */
	static AudioManager audioManager = null;

	/**
	 * Starts one playback thread with playbackSampleRate and marks it open; a second call before
	 * doStopAudioPlayback only logs.
	 */
	public static void doStartAudioPlayback(){
		if(!playThreadOpened)
		{
			Log.d(TAG, "doStartAudioPlayback(), new()");
			playbackThread = new AudioPlaybackThread();
			playbackThread.doInit(playbackSampleRate);
			playbackThread.start();
			
			playThreadOpened = true;
		}
		else{
			Log.d(TAG, "doStartAudioPlayback(), do nothing");
		}
	}
	/**
	 * Asks the thread to quit, interrupts it if it is still alive, then drops it and clears the
	 * flag so that a later start makes a new one. The brand and device check only logs, and
	 * nothing waits for the thread to finish.
	 */
	public static void doStopAudioPlayback(){
		if(playThreadOpened)
		{
			Log.i(TAG, playbackThread.isAlive()?"doStopAudioPlayback(), thrd alive."
					:"doStopAudioPlayback(), thrd not alive");
			if(Build.BRAND.equals("Samsung") || Build.BRAND.equals("samsung")
					&& (Build.DEVICE.startsWith("GT-I9000") || Build.DEVICE.startsWith("GT-I9100"))){
				Log.d(TAG, "doStopAudioPlayback it's Samsung SMP set Audio Output Device to Speaker!!!");
			}
			playbackThread.doQuit();
			
			if(playbackThread.isAlive()){
				playbackThread.interrupt();
			}
			playbackThread = null;
			
			playThreadOpened = false;
		}else
			Log.d(TAG, "doStopAudioPlayback(), do nothing");
	}

	/**
	 * Allocates the playback buffer once; later calls keep the existing array and size until
	 * doFreeBuffer drops it. The size is the platform minimum for 8000 Hz mono 16-bit audio, a
	 * byte count used as the short-array length.
	 */
	static void doAllocateBuffer(){
		Log.i(TAG,"doAllocateBuffer()");
		if(audioPlayBackBuffer == null){
			int mTrackBufSize= AudioTrack.getMinBufferSize(playbackSampleRate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);					
			audioPlaybackBufferSize = mTrackBufSize;
			
			Log.d(TAG,"doAllocateBuffer() audioPlaybackBufferSize="+Integer.toString(audioPlaybackBufferSize));
			audioPlayBackBuffer = new short[audioPlaybackBufferSize];
			
		}
	}
	/**
	 * Drops the Java playback buffer and zeroes its size, after which doWrite does nothing. The
	 * native side is not told.
	 */
	static void doFreeBuffer(){
		Log.i(TAG,"doFreeBuffer()");
		if(audioPlayBackBuffer != null){
			audioPlayBackBuffer = null;
			audioPlaybackBufferSize = 0;
		}
	}
	
	/**
	 * Hands the whole playback buffer and the count of valid shorts to the playback thread. Call
	 * it only after doStartAudioPlayback: the null check covers the buffer, not the thread.
	 */
	static void doWrite(int shortsInBuffer){
		
		if(audioPlayBackBuffer != null)
			playbackThread.doWrite(audioPlayBackBuffer,shortsInBuffer);
		
	}
	
	/**
	 * Capture settings: doAllocateBufferForCapture sets the buffer size and array, and the 8000 Hz
	 * rate is used by both the recorder and native init.
	 */
	static int audioCaptureBufferSize = 0;					//Stand-Alone Buffer for Audio Capture.
	static short	audioCaptureBuffer[]=null;							//Buffer
	static int capturesampleRate = 8000;
	static int nShortsInBuffer=0;
	
	/**
	 * Playback settings: doAllocateBuffer fills the size and array, and the 8000 Hz rate goes to
	 * native init and to each new playback thread.
	 */
	static int audioPlaybackBufferSize = 0;					//Stand-Alone Buffer for Audio Playback.
	static short	audioPlayBackBuffer[]=null;							//Buffer	
	static int playbackSampleRate = 8000;														//Sample Rate
	
	/**
	 * Native capture setup and shutdown, called from doAllocateBufferForCapture and
	 * doFreeBufferForCapture.
	 */
	static native void initCaptureJNI(int captureBufferSize,int sampleRateInHz);
	static native void prepareQuitCapture();
	
	/**
	 * Native playback setup, called by the constructor with the size from doAllocateBuffer.
	 */
	static native void initPlaybackJNI(int playbackBufferSize,int sampleRateInHz);
	static native void prepareQuitPlayback();
}
