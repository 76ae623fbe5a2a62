package com.galsabex.common.media;

/**
 * 语音播放回调
 *
 */
public interface AudioplayerListener {
	/** 准备好，duration 为时长(毫秒) */
	void onPrepared(int duration);

	/** 播放异常 */
	void onException(Exception e);

	/** 播放结束 */
	void finished();
}
