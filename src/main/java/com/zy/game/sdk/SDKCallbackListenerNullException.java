/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.zy.game.sdk;

/**
 * 回调监听为空时抛出
 */
public class SDKCallbackListenerNullException extends Exception {

	private static final long serialVersionUID = 1L;

	public SDKCallbackListenerNullException(String message) {
		super(message);
	}
}
