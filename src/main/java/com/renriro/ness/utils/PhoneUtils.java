package com.renriro.ness.utils;

import android.media.AudioManager;
import android.view.KeyEvent;

public class PhoneUtils {

	/**
	 * Volume keys raise or lower the call volume and are consumed; any other key is left to the
	 * caller.
	 */
	public static boolean onKeyVolumeAdjust(int keyCode, AudioManager am) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			return true;
		}
		return false;
	}
}
