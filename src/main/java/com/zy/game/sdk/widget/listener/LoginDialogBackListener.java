/*
 * Single-method callback that the login dialog asks when the back key is pressed.
 */
package com.zy.game.sdk.widget.listener;

/**
 * 登录Dialog返回键监听：true 表示拦截返回键
 */
public interface LoginDialogBackListener {
	boolean isBackView();
}
