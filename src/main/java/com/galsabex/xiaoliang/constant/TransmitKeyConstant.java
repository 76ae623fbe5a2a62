/*
 * Names the keys used to pass receive addresses and a recorded audio path and length between
 * activities.
 */
package com.galsabex.xiaoliang.constant;

/**
 * Activity传值字段常量
 */
public interface TransmitKeyConstant {
	String RECEIVE_ADDRESS = "receiveAddress";
	String AUDIO_PATH = "audioPath";
	String AUDIO_TIME = "audioTime";
	String ALTER_RECEIVE_ADDRESS = "receiveAddress";
	String ADD_RECEIVE_ADDRESS = "addReceiveAddress";
}
