/*
 * Plays a preview of a local video inside a list item's poster frame while the pointer hovers over
 * it, using one shared instance. init binds the views and helpers. On hover enter, the listener
 * sets hovering and posts a 400 ms delayed message that makes the SurfaceView visible. The
 * surface's creation callback then starts a MediaPlayer on the stored path. Once prepared,
 * playback seeks to the resume position from DB and starts, and the surface is resized to the
 * video's shape. Hover exit, loss of audio focus and surface destruction restore the poster and
 * release the player; a player error releases everything through destroy.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.PlatformCompat;
import com.samsung.everglades.video.myvideo.common.AudioUtil;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.sec.android.mmapp.framework.video.VideoComLibrary;

import java.io.IOException;

public class PosterPlayer {

	private Activity activity;
	/**
	 * Enter acts only if the hover, DRM and preview checks all pass. Exit checks only hover
	 * blocking and DRM, so it still resets when previews were disabled during the hover.
	 */
	private View.OnHoverListener onHoverListener = new View.OnHoverListener() {

		@Override
		public boolean onHover(View view, MotionEvent event) {

			// the event is consumed only when the preview is not handled
			switch (event.getAction()) {
			case MotionEvent.ACTION_HOVER_ENTER: {
				// Set before the checks, so it stays true even when the preview is refused;
				// surfaceCreated reads it to decide between playing and resetting.
				hovering = true;

				if (!Utils.isHoverSettingDisabled(activity, event) && !isDrm()) {
					Utils.setHapticEffect(activity, view);

					setHoverIcon(10);

					// Restarting the 400 ms timer means only a hover lasting 400 ms reaches
					// showPosterSurface. A quick pass over several items shows nothing.
					handler.removeMessages(1);
					handler.sendMessageDelayed(handler.obtainMessage(1),
							400);

					Utils.log("PosterPlayer - onHover() ENTER ");
					break;
				}
				return true;
			}

			case MotionEvent.ACTION_HOVER_EXIT: {
				if (!Utils.isHoverSettingDisabled(activity, event) && !isDrm()) {

					setHoverIcon(1);

					handler.removeMessages(1);
					// Removing the pending show first keeps the surface from appearing after the
					// pointer has left.
					resetPlayback();

					hovering = false;

					Utils.log("PosterPlayer - onHover() EXIT ");
					break;
				}
				return true;
			}

			default:
				break;
			}

			return false;
		}
	};
	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private FrameLayout posterFrame;
	private FrameLayout surfaceFrame;
	private ProgressBar progressBar;
	private SurfaceView posterSurface;
	private boolean hovering;
	private DB db;
	private String path;
	private CloudUtil cloudUtil;
	private boolean playing;
	private VideoComLibrary videoComLibrary;
	private AudioUtil audioUtil;
	/**
	 * Static, so the focus state is shared across instances. requestAudioFocus sets it before
	 * asking, and abandonAudioFocus clears it before giving focus back.
	 */
	private static boolean hasAudioFocus = false;
	private static PosterPlayer instance;

	private PosterPlayer() {
		hovering = false;
	}

	public static PosterPlayer getInstance() {
		if (instance == null) {
			instance = new PosterPlayer();
		}

		return instance;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public View.OnHoverListener getHoverListener() {
		return onHoverListener;
	}

	/**
	 * Helpers are created only while their fields are null, so they survive repeated calls until
	 * destroy clears them. The views are rebound on every call, so passing a new container moves
	 * the preview there.
	 */
	public void init(final Activity activity, final View container) {
		this.activity = activity;

		if (db == null) {
			db = DB.getInstance(activity);
		}
		if (cloudUtil == null) {
			cloudUtil = CloudUtil.get(activity);
		}
		if (audioUtil == null) {
			audioUtil = new AudioUtil(this.activity);
		}
		if (videoComLibrary == null) {
			videoComLibrary = VideoComLibrary.createInstance(activity);
		}

		bindViews(container);
	}

	private void bindViews(View container) {

		posterFrame = (FrameLayout) container
				.findViewById(R.id.poster_frame);
		surfaceFrame = (FrameLayout) container
				.findViewById(R.id.surface_frame);
		progressBar = (ProgressBar) container
				.findViewById(R.id.progress_bar);
		posterSurface = (SurfaceView) container
				.findViewById(R.id.poster_surface);
		// This surface callback is what starts playback; without it, hovering would only toggle
		// visibility.
		posterSurface.getHolder().addCallback(surfaceCallback);
	}

	private void setHoverIcon(int type) {
		try {
			PlatformCompat.setHoveringSpenIcon(type, -1);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Any result other than -1 from isDrmFile counts as DRM. With no path set, the item is never
	 * treated as DRM.
	 */
	private boolean isDrm() {
		return (path != null && -1 != videoComLibrary.isDrmFile(path));
	}

	/**
	 * Reached from surfaceCreated while hovering. It discards any earlier player, prepares a new
	 * one asynchronously on the current holder, and leaves starting it to preparedListener.
	 */
	private void startPlayback() {

		if (activity == null) {
			throw new IllegalStateException(
					"mAcitivity is null. please ensure to set parameters before use.");
		}

		// cloud content is not previewed
		if (path == null || cloudUtil.isCloudTypeContent(path)) {
			return;
		}

		if (mediaPlayer != null) {
			playing = false;

			setAiaContext(false);

			mediaPlayer.release();
			mediaPlayer = null;

		}

		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setDisplay(surfaceHolder);

			// Normal ringer mode plays on STREAM_MUSIC, and onPrepared then asks for audio focus.
			// Silent and vibrate modes use STREAM_SYSTEM and focus is never requested.
			if (audioUtil.isRingerModeNormal()) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			}

			setAiaContext(true);
			mediaPlayer.prepareAsync();

			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

			// Hides the poster, shows the surface frame, and shows the spinner until onPrepared
			// hides it.
			showPlayerLayout();
		} catch (IOException io) {
			setAiaContext(false);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void resetPlayback() {

		resetLayout();
		releasePlayer();
	}

	/**
	 * The playing guard stops a second call from seeking again mid-preview. Playback starts at the
	 * saved resume position; for example, a video last stopped at 90000 ms previews from 1:30.
	 */
	private void resumePlayback() {

		if (playing) {
			return;
		}

		long position = db.getResumePosition(db.getUriByPath(path));
		if (mediaPlayer != null) {

			mediaPlayer.seekTo((int) position);
			mediaPlayer.start();

			playing = true;
		}
	}

	/**
	 * stop() is called only once playback has started, since a player still preparing was never
	 * started. Audio focus is abandoned in every case, even when there is no player.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			if (playing) {
				mediaPlayer.stop();
				playing = false;
			}
			setAiaContext(false);

			mediaPlayer.release();
			mediaPlayer = null;
		}

		abandonAudioFocus();
	}

	private void showPlayerLayout() {

		posterFrame.setVisibility(View.INVISIBLE);
		surfaceFrame.setVisibility(View.VISIBLE);

		progressBar.setVisibility(View.VISIBLE);
		progressBar.bringToFront();
	}

	private void showPosterSurface() {

		if (posterSurface != null) {
			posterSurface.setVisibility(View.VISIBLE);
		}
	}

	private void hidePosterSurface() {

		if (posterSurface != null) {
			posterSurface.setVisibility(View.INVISIBLE);
		}
	}

	private void hideProgressBar() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * The null checks let this run before init or after destroy. The surface is hidden here only
	 * while a holder is set.
	 */
	private void resetLayout() {

		if (posterFrame != null) {
			posterFrame.setVisibility(View.VISIBLE);
		}

		if (surfaceFrame != null) {
			surfaceFrame.setVisibility(View.INVISIBLE);
		}

		if (posterSurface != null && surfaceHolder != null) {
			posterSurface.setVisibility(View.INVISIBLE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns true at once if focus is already held. Otherwise the flag is kept only on
	 * AUDIOFOCUS_REQUEST_GRANTED, so any other answer counts as no focus.
	 */
	private boolean requestAudioFocus() {

		if (audioUtil != null && !hasAudioFocus) {
			hasAudioFocus = true;
			int status = audioUtil.requestAudioFocus(audioFocusListener);
			if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				hasAudioFocus = false;
			}
		}

		return hasAudioFocus;
	}

	private void abandonAudioFocus() {

		if (audioUtil != null && hasAudioFocus) {
			hasAudioFocus = false;
			audioUtil.abandonAudioFocus(audioFocusListener);
		}
	}

	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {

			switch (focusChange) {
			// Transient and permanent loss both end the preview instead of pausing it; every other
			// focus change is ignored.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS:
				resetPlayback();
				break;
			}
		}
	};

	/**
	 * Reached from errorListener. It releases the player and drops the views and helpers, so init
	 * must run again before the next preview.
	 */
	private void destroy() {
		handler.removeMessages(1);

		if (mediaPlayer != null) {
			setAiaContext(false);

			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.setOnVideoSizeChangedListener(null);
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(surfaceCallback);
		}

		activity = null;
		db = null;
		audioUtil = null;
		cloudUtil = null;
		posterFrame = null;
		surfaceFrame = null;
		progressBar = null;
		posterSurface = null;
		surfaceHolder = null;
	}

	/**
	 * Null and illegal-state failures are logged and swallowed, so callers may use this on a
	 * missing or released player.
	 */
	private void setAiaContext(boolean onOff) {
		try {
			PlatformCompat.setAIAContext(mediaPlayer, onOff);
		}catch (NullPointerException exception) {
			exception.printStackTrace();
		} catch (IllegalStateException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Handles only message 1, the delayed show posted on hover enter; the surface creation it
	 * causes is what starts playback.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				showPosterSurface();
				break;

			}
		}
	};

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer player) {

			Utils.log("PosterPlayer - onPrepared()");

			// In normal ringer mode the preview needs audio focus, and without it the poster is
			// restored. In silent or vibrate mode playback starts right away.
			if (audioUtil.isRingerModeNormal() && !requestAudioFocus()) {
				resetPlayback();
			} else {
				hideProgressBar();
				resumePlayback();
			}
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Utils.log("PosterPlayer - onError() what:" + what + " extra:" + extra);
			destroy();

			// Returning false makes MediaPlayer call its completion listener too; no completion
			// listener is set here.
			return false;
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

			// Portrait video keeps the surface height and narrows the width by the aspect ratio.
			// Example: a 720x1280 video gives ratio 1.777; a surface 300 pixels tall becomes
			// (int)(300 / 1.777) = 168 wide. A width of 0 gives an infinite ratio and a width of
			// 0. Landscape or square video takes the poster frame's width.
			if (width < height) {

				float aspectRatio = (float) height / (float) width;
				int w = (int) ((float) posterSurface.getHeight() / aspectRatio);

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterSurface
						.getLayoutParams();
				params.width = w;
				posterSurface.setLayoutParams(params);
			} else {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterSurface
						.getLayoutParams();
				params.width = posterFrame.getWidth();
				posterSurface.setLayoutParams(params);
			}
		}
	};

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Utils.log("PosterPlayer - >>>>>>> surfaceChanged <<<<<<<");
		}

		public void surfaceCreated(SurfaceHolder holder) {
			Utils.log("PosterPlayer - >>>>>>> surfaceCreated <<<<<<<"
					+ " onHovering: " + hovering);

			// The surface is created when showPosterSurface makes it visible. If the pointer has
			// already left, the player is reset and the surface hidden again.
			if (hovering) {
				surfaceHolder = holder;
				startPlayback();
			} else {
				resetPlayback();
				hidePosterSurface();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			Utils.log("PosterPlayer - >>>>>>> surfaceDestroyed <<<<<<<");

			// Cleared before the reset so a destroyed holder is not reused.
			surfaceHolder = null;

			resetPlayback();
		}
	};
}
