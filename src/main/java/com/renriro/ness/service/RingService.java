/*
 * Plays call tones through two static MediaPlayer slots: mMediaPlayer for file, ringtone,
 * ringback, busy and custom tones, and mMediaPlayerEnviroment for a looping environment ring.
 * Commands arrive as local broadcasts whose Constant.RINGTYPE extra the Receiver maps to a static
 * method. Those methods need mContext, set in onCreate, and Constant.ehomeContext to be set first.
 * Each start method first releases the environment player, then uses mMediaPlayer as it is when
 * one is already held, so switching to a different tone needs STOP or RELEASE first.
 */
package com.renriro.ness.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.renriro.ness.R;
import com.renriro.ness.utils.Constant;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RingService extends Service{
	
	private BroadcastReceiver receiver;
	
	/**
	 * Intent extra key holding the Uri string for a PLAYCUSTOMTONE command.
	 */
	public static final String CUSTOMTONEURI = "customtoneuri";
	public static final String RINGSERVICEACTION = "ring.service.action";
	/**
	 * Values of the Constant.RINGTYPE extra; a missing extra reads as 0, which, like any unlisted
	 * value, reaches the default branch and does nothing.
	 */
	public static final int PLAY = 1;
	public static final int STOP = 2;
	public static final int RELEASE = 3;
	public static final int PLAYRINGTONE = 4;
	public static final int PLAYRINGBACK = 5;
	public static final int PLAYBUSYTONE = 6;
	public static final int PLAYCUSTOMTONE = 7;
	/**
	 * Full file path for play(), built by the PLAY handler from Constant.RINGDIRECTORY and the
	 * name in the broadcast.
	 */
	private static String path;
	/**
	 * Static so the static play methods share one player; a tone holds this slot until stop() or
	 * release() nulls it.
	 */
	private static MediaPlayer mMediaPlayer = null;
	private static MediaPlayer mMediaPlayerEnviroment = null;	
	/**
	 * Set in onCreate; MediaPlayer.create in the static methods depends on it.
	 */
	private static Context mContext = null;
	static long lockPlayRingtone = 0;
	static long lockPlayRingback = 0;
	static long lockRelease = 0;
	
	/**
	 * Schedules the release of the environment player; it is replaced on each use because a
	 * cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer();

	//============================ SYSTEM CALLBACK ========================================
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		System.out.println("RingService onCreate...");
		mContext = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction(RINGSERVICEACTION);
		filter.addAction("-20479");
		receiver = new Receiver();
		// Registered on LocalBroadcastManager, so only broadcasts sent through it in this process
		// arrive; onDestroy unregisters the same receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
		super.onCreate();	
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
    @Override
    public void onDestroy() {
    	System.out.println("RingService onDestroy...");
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    	timer.cancel();
    	super.onDestroy();
    }
	//======================================================================================
	
	//============================= BROADCAST ==============================================
	class Receiver extends BroadcastReceiver{
		/**
		 * Dispatches one command per broadcast; the "-20479" action passes the filter but is given
		 * no handling here.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("-20479")) {
				
			} else {
				switch (intent.getIntExtra(Constant.RINGTYPE, 0)) {
				case PLAY:
					System.out.println("BroadcastReceiver......1");
					// A PLAY broadcast without Constant.RINGPATH is ignored.
					path = intent.getStringExtra(Constant.RINGPATH);
					if(null != path) {
						// For example a name "a.mp3" becomes Constant.RINGDIRECTORY + "/" +
						// "a.mp3" on Unix-like paths.
						path = Constant.RINGDIRECTORY + File.separator + path;
						release();
						play();
					}
					break;
				case STOP:
					stop();
					break;
				case RELEASE:	
					System.out.println("BroadcastReceiver......release()");
					release();
					break;
				case PLAYRINGTONE:
					System.out.println("BroadcastReceiver......startRingtone()");
					startRingtone();
					break;
				case PLAYRINGBACK:
					System.out.println("BroadcastReceiver......startRingback()");
					startRingback();
					break;
				case PLAYBUSYTONE:
					System.out.println("BroadcastReceiver......startBusytone()");
					startBusytone();
					break;
				case PLAYCUSTOMTONE:
					// The CUSTOMTONEURI extra must be present, since Uri.parse rejects null.
					Uri mUri = Uri.parse(intent.getStringExtra(CUSTOMTONEURI)); 
					System.out.println("Uri is " + mUri);
					playCustomTone(mUri);
					break;
				default:
					break;
				}
			}
		}	
	}				
	/**
	 * Runs on the Timer thread once the delay set in playEnvironmentRing ends, stopping the
	 * looping environment ring by releasing it.
	 */
	class EnvironmentRingTimeOut extends TimerTask {

		@Override
		public void run() {
			try {
				if (mMediaPlayerEnviroment != null)
				{
					mMediaPlayerEnviroment.release();
					mMediaPlayerEnviroment = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	//======================================================================================
	
 	//============================ CUSTOM FUNC. ============================================
	/**
	 * play the sound
	 */
	public static void play() {
		// Discards any current player and environment ring, then creates and starts a new player
		// for the file at path.
		try {
			Uri uri = Uri.fromFile(new File(path));
			release();
			try {
				if (null != mMediaPlayerEnviroment)
				{
					mMediaPlayerEnviroment.release();
					mMediaPlayerEnviroment = null;
				}
				AudioManager mAudioManager = (AudioManager)Constant.ehomeContext.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				// MediaPlayer.create returns an already prepared player, or null when the file
				// cannot be opened, which the null check below handles.
				mMediaPlayer = MediaPlayer.create(mContext, uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != mMediaPlayer) {
				mMediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * stop the sound
	 */
	public static void stop() {
		try {
			if (null != mMediaPlayer) {
				mMediaPlayer.stop();
				// A stopped player cannot start again, so the next tone builds a new one
				mMediaPlayer.release();
				// Nulling the slot lets the next start method build a fresh player.
				mMediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * release the resource
	 */
	public static synchronized void release() {
		// Synchronized on the class, and puts the audio mode back to MODE_NORMAL even when no
		// player was held.
		try{
			System.out.println("release()");
			if (null != mMediaPlayer) {
				mMediaPlayer.release();
			}
			mMediaPlayer = null;
			AudioManager mAudioManager = (AudioManager)Constant.ehomeContext.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * play the defatut ringtone
	 */
	public static synchronized void startRingtone(){
		// Creates the bundled ringtone only when the slot is empty; unlike ringback and busy tone
		// it is not set to loop.
		System.out.println("play ringtone");
		try {
			if (null != mMediaPlayerEnviroment)
			{
				mMediaPlayerEnviroment.release();
				mMediaPlayerEnviroment = null;
			}
			if (null == mMediaPlayer) {
				AudioManager mAudioManager = (AudioManager)Constant.ehomeContext.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mMediaPlayer = MediaPlayer.create(mContext, R.raw.ringtone_60seconds); 
			}
			// The isPlaying guard keeps repeated broadcasts from restarting a tone that is already
			// sounding.
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * play the defatut ringback
	 */
	public static synchronized void startRingback(){
		// Plays the ringback on the voice-call stream in MODE_IN_CALL, looping until stop() or
		// release().
		System.out.println("play ringback");
		try {
			
			if (null != mMediaPlayerEnviroment)
			{
				mMediaPlayerEnviroment.release();
				mMediaPlayerEnviroment = null;
			}
			
			if (null == mMediaPlayer) {
				AudioManager mAudioManager = (AudioManager)Constant.ehomeContext.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				// A raw resource lives inside the package file, so the player reads it by
				// descriptor, offset and length; prepare() is synchronous and must finish before
				// start().
				AssetFileDescriptor afd = Constant.ehomeContext.getResources().openRawResourceFd(R.raw.standard_2);
				if (afd == null) return;
				mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mMediaPlayer.prepare();
			}	
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
                // Looping is set after start, so the tone repeats until stop() or release() clears
                // the slot.
                mMediaPlayer.setLooping(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as startRingback, but with the busytone resource.
	 */
	public static void startBusytone(){
		System.out.println("play busytone");
		try {
			if (null != mMediaPlayerEnviroment)
			{
				mMediaPlayerEnviroment.release();
				mMediaPlayerEnviroment = null;
			}
			if (null == mMediaPlayer) {
				AudioManager mAudioManager = (AudioManager)Constant.ehomeContext.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				AssetFileDescriptor afd = Constant.ehomeContext.getResources().openRawResourceFd(R.raw.busytone);
				if (afd == null) return;
				mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mMediaPlayer.prepare();
			}	
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
                mMediaPlayer.setLooping(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * play the environment ring, released again after one minute
	 */
	private void playEnvironmentRing() {
		// Starts the environment ring looping, then arms a one-shot release 60000 ms later.
		System.out.println("play EnvironmentRing");
		try {
			if (null == mMediaPlayerEnviroment) {
				mMediaPlayerEnviroment = MediaPlayer.create(mContext, R.raw.envring);
			}
			if (!mMediaPlayerEnviroment.isPlaying()) {
				mMediaPlayerEnviroment.start();
				mMediaPlayerEnviroment.setLooping(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each call resets the timeout, so calls at 0 s and 30 s release the ring at 90 s.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new EnvironmentRingTimeOut(), 60000);
	}
	
	/**
	 * play custom ring according to Uri
	 */
	private void playCustomTone(Uri uri) {
		// Plays the tone at uri, looping, in MODE_NORMAL; an already held player is started
		// instead and uri is not used.
		System.out.println("play CustomTone");
		try {
			if (null != mMediaPlayerEnviroment)
			{
				mMediaPlayerEnviroment.release();
				mMediaPlayerEnviroment = null;
			}
			if (null == mMediaPlayer) {
				AudioManager mAudioManager = (AudioManager)Constant.ehomeContext.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mMediaPlayer = MediaPlayer.create(mContext, uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (null == mMediaPlayer)
			{
				// When the uri could not be opened, create left the slot null, so the default
				// ringtone plays instead.
				startRingtone();
			}
			else
			{
				if (!mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
					mMediaPlayer.setLooping(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//======================================================================================
}
