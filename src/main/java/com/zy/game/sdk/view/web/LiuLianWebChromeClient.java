/*
 * Connects a WebView's file-input request to the system content picker. onShowFileChooser keeps
 * the page's callback and opens a chooser for any openable file. The host activity must pass its
 * results to onActivityResult, which hands the picked Uri, or null, to that callback and then
 * clears it.
 */
package com.zy.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页选择文件
 */
public class LiuLianWebChromeClient extends WebChromeClient {

    /**
     * onActivityResult matches this request code to tell the picker's result apart from the host's
     * other results.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 0x2701;

    private Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public LiuLianWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // 上一次未返回的选择先结束
        if (filePathCallback != null) {
            // A page still waiting on an earlier chooser gets null, which WebView takes as a
            // cancel, so that page is not left waiting when the new callback replaces it.
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // When no app can pick files, the callback is dropped and false is returned, so
            // WebView treats the request as not handled.
            filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // A cancelled pick, a null Intent or a result with no data all give null, which ends the
        // request as cancelled.
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Clearing the callback makes a repeated result with the same request code stop at the
        // guard above.
        filePathCallback = null;
    }
}
