package com.galsabex.xiaoliang.media;

public interface MediaPlayerListener {
	/**开始播放*/
	void onStart();
	/**播放结束*/
	void finished();
	/**播放异常*/
	void onException(Exception e);
	/**停止播放*/
	void onStop();
}
