/*
 * Holds the system AudioManager and MediaRouter for a context, and requests or releases transient
 * audio focus on the music stream.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRouter;

public class AudioUtil {
	private AudioManager audioManager = null;
	private MediaRouter mediaRouter = null;
	private int mode;

	public AudioUtil(Context ctx) {
		audioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		mediaRouter = (MediaRouter) ctx.getSystemService(Context.MEDIA_ROUTER_SERVICE);
		setMode(1);
	}	

	/**
	 * Returns the AudioManager result code; pass the same listener to abandonAudioFocus to release
	 * the focus.
	 */
	public int requestAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
		return audioManager.requestAudioFocus(focusChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
		audioManager.abandonAudioFocus(focusChangeListener);
	}

	/**
	 * True only for RINGER_MODE_NORMAL; both silent and vibrate ringer modes give false.
	 */
	public boolean isRingerModeNormal() {
		return (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
	}

	public void setMode(int mode){
		this.mode = mode;
	}
}
