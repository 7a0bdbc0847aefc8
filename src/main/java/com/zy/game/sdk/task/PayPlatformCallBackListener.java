/*
 * Receives a payment result; Alipay reports 1 on success and 2 otherwise.
 */
package com.zy.game.sdk.task;

/**
 * 第三方支付结果回调，state 1:支付成功
 */
public interface PayPlatformCallBackListener {

    void callBack(int state, String message);
}
