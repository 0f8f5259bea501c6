/*
 * Plays one looping sound from a raw resource through a single static MediaPlayer that all
 * instances share. startPlayer releases any player already present before creating a new one.
 * pausePlayer and resumePlayer work through the isPaused flag, so a resume only restarts a player
 * this class paused, and releasePlayer frees it.
 */
package com.renriro.ness.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerUtils {
	public static MediaPlayer mPlayer;
	
	/**
	 * Set only by pausePlayer and cleared only by resumePlayer.
	 */
	private static boolean isPaused = false;
	
	Context mContext;
	
	/**
	 * MadiaPlayerUtils initializor
	 * 
	 * @param context
	 */
	public MediaPlayerUtils(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Stopping the earlier player first means only one sound plays at a time, even across
	 * instances.
	 */
	public void startPlayer(int resId) {
		if (mPlayer != null) {
			mPlayer.setLooping(false);
			mPlayer.release();
			mPlayer = null;
		}
		
		mPlayer = MediaPlayer.create(mContext, resId);
		mPlayer.start();
		mPlayer.setLooping(true);
	}
	
	public static void pausePlayer() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			isPaused = true;
		}
	}
	
	/**
	 * Does nothing unless pausePlayer actually paused a playing player, so a player that was never
	 * paused is not restarted.
	 */
	public static void resumePlayer() {
		if (mPlayer != null && isPaused) {
			mPlayer.start();
			isPaused = false;
		}
	}
	
	public static void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.setLooping(false);
			mPlayer.release();
			mPlayer = null;
		}
	}
}
