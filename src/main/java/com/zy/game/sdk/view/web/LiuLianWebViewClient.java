package com.zy.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zy.game.sdk.widget.WaitingDialog;

public class LiuLianWebViewClient extends WebViewClient {

    private WaitingDialog waitingDialog;
    private Context context;
    /**
     * When false, showLoading and dismissLoading both do nothing, and no dialog is ever created.
     */
    private boolean showLoading;
    private boolean cancelable;

    public LiuLianWebViewClient(Context context, boolean showLoading, boolean cancelable) {
        this.context = context;
        this.showLoading = showLoading;
        this.cancelable = cancelable;
    }

    private void showLoading(Context context, String text) {
        if (showLoading) {
            if (waitingDialog == null) {
                waitingDialog = new WaitingDialog(context, cancelable);
            }
            waitingDialog.setText(text);
            // A second onPageStarted before the page finishes only updates the text; it does not
            // show the dialog again.
            if (!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
        }
    }

    private void dismissLoading() {
        if (showLoading) {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dismissLoading();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        showLoading(context, "加载中");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            if (url.startsWith("tel:") && context != null && context instanceof Activity) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                context.startActivity(intent);
            } else if (url.startsWith("weixin://") && context != null && context instanceof Activity) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } else if (url.startsWith("alipays://") && context != null && context instanceof Activity) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } else {
                // Any of the three schemes also ends up here when the context is not an Activity.
                return super.shouldOverrideUrlLoading(view, url);
            }
        } catch (ActivityNotFoundException e) {
            // 没有能打开该链接的应用（如未安装微信、支付宝）
            e.printStackTrace();
        }
        // Returning true tells the WebView not to load the URL itself, which also holds when no
        // app was found and the exception was caught.
        return true;
    }
}
