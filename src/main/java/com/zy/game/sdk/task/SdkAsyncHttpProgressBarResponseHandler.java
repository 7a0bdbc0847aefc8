/*
 * Request callback that pairs with Utils.showProgress. A failure shows a fixed toast, and onFinish
 * closes whatever waiting dialog Utils is tracking. Subclasses still supply onSuccess.
 */
package com.zy.game.sdk.task;

import android.app.Activity;

import com.zy.game.sdk.util.Utils;

import java.util.Map;

/**
 * 带等待框的HTTP请求回调：失败时提示，结束时关闭 Utils.showProgress 打开的等待框
 */
public abstract class SdkAsyncHttpProgressBarResponseHandler extends SdkAsyncHttpResponseHandler {

    private Activity activity;

    public SdkAsyncHttpProgressBarResponseHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
        Utils.getInstance().toast(activity, "网络请求失败，请稍后重试");
    }

    @Override
    public void onFinish() {
        // dismissProgress skips the dismiss when no dialog is showing, so this also works when no
        // progress was opened.
        Utils.getInstance().dismissProgress();
    }
}
