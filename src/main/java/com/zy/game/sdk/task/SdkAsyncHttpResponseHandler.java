package com.zy.game.sdk.task;

import java.util.Map;

/**
 * HTTP请求回调（均在主线程回调）
 */
public abstract class SdkAsyncHttpResponseHandler {

    /**
     * 请求成功（2xx）
     */
    public abstract void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody);

    /**
     * 请求失败，没有返回时 statusCode 为0
     */
    public abstract void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error);

    /**
     * 请求结束（成功或失败之后）
     */
    public void onFinish() {
    }
}
