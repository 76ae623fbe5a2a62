/*
 * Plays one local audio file at a time through a single MediaPlayer and pauses it for incoming
 * calls. The caller sets a path, then startPlay resets the player and prepares the file, and the
 * prepared listener reports onStart and starts playback; completion and stop are reported to the
 * registered listener. A shared position field remembers where playback paused, whether from
 * pausePlay or a ringing call, and continuePlay or the return to an idle call state resumes from
 * it. onDestroy stops listening to call state and releases the player.
 */
package com.galsabex.xiaoliang.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * 语音播放
 * 
 */
public class MediaPlayerUtil {

	private MediaPlayer mediaPlayer = null;
	private String path;
	private int position = 0;
	private MediaPlayerListener mediaPlayerListener = null;
	private TelephonyManager telephonyManager = null;
	private CallPhoneListener callPhoneListener = new CallPhoneListener();

	public MediaPlayerUtil(Context context) {
		if (context != null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Registered only when a context is given; without one, calls do not pause playback.
			telephonyManager.listen(callPhoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
		mediaPlayer = new MediaPlayer();
		initListener();

	}

	private void initListener() {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mediaPlayerListener != null) {
					mediaPlayerListener.finished();
					// Reset returns the player to idle so startPlay can set a new data source, and
					// position goes back to 0.
					mediaPlayer.stop();
					mediaPlayer.reset();
					position = 0;
				}
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				try {
					mediaPlayer.reset();
					position = 0;
				} catch (Exception e) {
					if (mediaPlayerListener != null) {
						mediaPlayerListener.onException(e);
					}
				}

				// Returning false makes MediaPlayer go on to call the completion listener.
				return false;
			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mediaPlayerListener != null) {
					mediaPlayerListener.onStart();
				}
				mediaPlayer.start();
			}
		});

	}

	public void setPath(String path) {
		this.path = path;
	}

	public void startPlay() {
		File audio = new File(path);
		// A missing file does nothing and reports nothing to the listener.
		if (audio.exists()) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.setLooping(false);
				mediaPlayer.prepare();
			} catch (Exception e) {
				if (mediaPlayerListener != null) {
					mediaPlayerListener.onException(e);
				}
				mediaPlayer.reset();
			}
		}
	}

	public void pausePlay() {
		mediaPlayer.pause();
		position = getCurrentPosition();
	}

	public void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			position = 0;
			if (mediaPlayerListener != null) {
				mediaPlayerListener.onStop();
			}
		}
	}

	public void continuePlay() {
		seekTo(position);
	}

	public void seekTo(int position) {
		mediaPlayer.seekTo(position);
		mediaPlayer.start();
	}

	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	public void setMediaPlayerListener(MediaPlayerListener listener) {
		this.mediaPlayerListener = listener;
	}

	/**
	 * 监听来电或拨打电话
	 * 
	 */
	private final class CallPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						position = mediaPlayer.getCurrentPosition();
						mediaPlayer.pause();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (mediaPlayer != null) {
					// Resumes only if a position was saved, then zeroes it so a later idle event
					// does not restart playback.
					if (position > 0 && path != null) {
						mediaPlayer.seekTo(position);
						mediaPlayer.start();
						position = 0;
					}
				}
				break;
			}
		}
	}

	/**
	 * 退出程序是释放资源
	 */
	public void onDestroy() {
		if (telephonyManager != null) {
			telephonyManager.listen(callPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
