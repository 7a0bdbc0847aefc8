/*
 * Non-cancelable dialog that shows a bulletin page in a WebView and closes only through its close
 * button, which dismisses the dialog and then calls the optional listener. The style, layout and
 * view ids are all resolved by name through UtilResources, which therefore must be initialized
 * first.
 */
package com.zy.game.sdk.bulletin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zy.game.common.util.UtilResources;

/**
 * 公告弹窗：关闭后回调 onClose
 */
public class BulletinDialog extends Dialog {

    public interface OnCloseListener {
        void onClose();
    }

    public BulletinDialog(Activity activity, String url, final OnCloseListener closeListener) {
        super(activity, UtilResources.getStyleId("zy_dialog_login"));
        setContentView(UtilResources.getLayoutId("zy_dialog_bulletin"));
        // 只能点关闭按钮关闭
        setCancelable(false);

        WebView webView = findViewById(UtilResources.getId("wv_bulletinContent"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        ImageView closeView = findViewById(UtilResources.getId("view_closeHotSpot"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener runs after dismiss, and a null listener is allowed.
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }
}
