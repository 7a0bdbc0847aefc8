/*
 * Builds one SDK screen from its launch intent: the KEY_POSITION extra chooses the login dialog,
 * the payment flow or a web page, and a value matching no case finishes the activity at once. Only
 * the web page case keeps a reference, so onActivityResult is passed to the CommonWebView and is
 * otherwise ignored.
 */
package com.zy.game.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.util.data.PayBundleKey;
import com.zy.game.sdk.util.data.SdkPosition;
import com.zy.game.sdk.view.CommonWebView;
import com.zy.game.sdk.view.pay.PayGameUserEnterView;
import com.zy.game.sdk.view.pay.PayWebView;
import com.zy.game.sdk.view.user.LoginMainDialog;
import com.zy.game.sdk.widget.SdkDialog;

/**
 * SDK界面容器：按 KEY_POSITION 显示登录、支付或网页
 */
public class SDKActivity extends Activity {

    private CommonWebView commonWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra reads as 0.
        switch (intent.getIntExtra(SdkPosition.KEY_POSITION, 0)) {
            case SdkPosition.POSITION_LOGIN:
                // 登录框关闭时结束本界面
                new LoginMainDialog(this, intent.getBooleanExtra(SdkPosition.KEY_IS_NOT_AUTO_LOGIN, false)).show();
                break;
            case SdkPosition.POSITION_PAY_GAME_MAIN:
                // A positive KEY_MONEY goes straight to the pay web page with all extras; a zero,
                // negative or missing amount shows the entry view first.
                if (intent.getFloatExtra(PayBundleKey.KEY_MONEY, 0) > 0) {
                    setContentView(new PayWebView(this, intent.getExtras()));
                } else {
                    // 未指定金额时先让玩家输入
                    SdkDialog dialog = new SdkDialog(this, UtilResources.getStyleId("zy_dialog_login"));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(new PayGameUserEnterView(this, dialog, intent.getExtras()));
                    dialog.show();
                }
                break;
            case SdkPosition.POSITION_COMMON_WEBVIEW:
                // The URL comes from the "intent_key_web_view_url" extra and is null if the caller
                // left it out.
                commonWebView = new CommonWebView(this, intent.getStringExtra("intent_key_web_view_url"));
                setContentView(commonWebView);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (commonWebView != null) {
            commonWebView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
