/*
 * Records microphone audio as AMR narrowband into one fixed file. start creates a new recorder,
 * stop releases it, and getAmplitude polls it. All three lock on this object, so polling from
 * another thread never touches a recorder in the middle of a release.
 */
package com.galsabex.xiaoliang.media;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音
 *
 */
public class RecordUtil {

	private MediaRecorder recorder;
	private String path;

	public RecordUtil(String path) {
		this.path = path;
	}

	/** 开始录音，录到构造时给出的文件 */
	public synchronized void start() throws IOException {
		recorder = new MediaRecorder();
		// The setters run in the order MediaRecorder requires: source, then format, then encoder
		// and output file, all before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			// A recorder that never started is released here, so a later stop() does nothing.
			recorder.release();
			recorder = null;
			throw e;
		}
	}

	/** 停止录音并释放；录音线程仍可能在取振幅，故同步 */
	public synchronized void stop() throws IOException {
		if (recorder != null) {
			try {
				recorder.stop();
			} finally {
				recorder.release();
				recorder = null;
			}
		}
	}

	/** 最近一次取值以来的最大振幅，未在录音时为 0 */
	public synchronized double getAmplitude() {
		return recorder != null ? recorder.getMaxAmplitude() : 0;
	}
}
