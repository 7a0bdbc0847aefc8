package com.zy.game.sdk.task;

/**
 * 普通HTTP请求回调
 */
public abstract class SdkAsyncHttpStandardResponseHandler extends SdkAsyncHttpResponseHandler {
}
