/*
 * Handles a WebView download by starting an ACTION_VIEW intent for its URL, so another app does
 * the fetching. If no app can handle the URL, it is only logged and nothing is downloaded.
 */
package com.zy.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

import com.zy.game.sdk.SdkManager;

/**
 * 网页下载交给系统打开
 */
public class LiuLianWebViewDownLoadListener implements DownloadListener {

    private Activity activity;

    public LiuLianWebViewDownLoadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.i(SdkManager.LiuLianTag, "download url not opened: " + url);
        }
    }
}
