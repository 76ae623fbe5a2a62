package com.galsabex.common.media;

import android.media.MediaMetadataRetriever;

/**
 * 音频文件信息
 *
 */
public class AudioUtil {

	/**
	 * Duration of a local audio file in milliseconds; 0 when it cannot be read.
	 */
	public static int getVoiceTime(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return Integer.parseInt(retriever.extractMetadata(
					MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// newer SDKs declare IOException here
			}
		}
	}
}
