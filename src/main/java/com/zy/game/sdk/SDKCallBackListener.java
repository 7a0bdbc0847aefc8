/*
 * Single callback through which the SDK reports a result code and a message.
 */
package com.zy.game.sdk;

/**
 * SDK回调监听
 */
public interface SDKCallBackListener {
	void callBack(int code, String msg);
}
