/*
 * Wraps a MediaPlayerUtil and passes its callbacks on to up to two listeners; callers set a path,
 * attach listeners, then call play. On start the duration is read from the file at path through
 * AudioUtil and handed to onPrepared. On finish both the AudioplayerListener and the completion
 * listener are told, and exceptions go to the AudioplayerListener only. setPath has to come before
 * play, because the util and the duration lookup both use it.
 */
package com.galsabex.common.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.galsabex.xiaoliang.media.MediaPlayerListener;
import com.galsabex.xiaoliang.media.MediaPlayerUtil;

/**
 * 语音播放，基于 MediaPlayerUtil
 *
 */
public class Audioplayer {

	private MediaPlayerUtil player;
	/**
	 * Kept here as well as in the util so onStart can measure the file; a file AudioUtil can't
	 * read reports a duration of 0.
	 */
	private String path;
	private AudioplayerListener audioplayerListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;

	/** context 可为 null（来电时不暂停） */
	public Audioplayer(Context context) {
		player = new MediaPlayerUtil(context);
		player.setMediaPlayerListener(new MediaPlayerListener() {
			@Override
			public void onStart() {
				if (audioplayerListener != null) {
					audioplayerListener.onPrepared(AudioUtil.getVoiceTime(path));
				}
			}

			@Override
			public void finished() {
				if (audioplayerListener != null) {
					audioplayerListener.finished();
				}
				// MediaPlayerUtil keeps its player to itself, so the listener gets null.
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(null);
				}
			}

			@Override
			public void onException(Exception e) {
				if (audioplayerListener != null) {
					audioplayerListener.onException(e);
				}
			}

			@Override
			public void onStop() {
			}
		});
	}

	public void setPath(String path) {
		this.path = path;
		player.setPath(path);
	}

	public void setAudioplayerListener(AudioplayerListener listener) {
		audioplayerListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	/** 从 position(毫秒) 处开始播放 */
	public void play(int position) {
		player.startPlay();
		// A position of 0 or less skips seekTo and plays from the start.
		if (position > 0) {
			player.seekTo(position);
		}
	}

	/** 停止播放并释放播放器 */
	public void release() {
		player.onDestroy();
	}
}
