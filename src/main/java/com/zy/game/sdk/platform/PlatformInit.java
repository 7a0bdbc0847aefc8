/*
 * Shows the initialization screen as a non-cancelable dialog whose content comes from InitView,
 * which is handed the setting and the completion listener. The dialog can only be closed with the
 * back key, and only once InitView reports that init failed.
 */
package com.zy.game.sdk.platform;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.ZySdkSetting;
import com.zy.game.sdk.view.InitView;
import com.zy.game.sdk.widget.SdkDialog;

/**
 * SDK初始化：显示闪屏并请求初始化
 */
public class PlatformInit {

    private Activity activity;
    private ZySdkSetting setting;

    public PlatformInit(Activity activity, ZySdkSetting setting, IPlatformSdk platformSdk) {
        this.activity = activity;
        this.setting = setting;
    }

    public interface OnLiuLianInitCompleteListener {
        void onLiuLianInitComplete();
    }

    public void initPlatform(OnLiuLianInitCompleteListener listener) {
        final SdkDialog dialog = new SdkDialog(activity, UtilResources.getStyleId("zy_dialog_login"));
        dialog.setCancelable(false);
        final InitView initView = new InitView(activity, dialog, setting, listener);
        dialog.setContentView(initView.getMainView());
        // 初始化失败时允许返回键关闭闪屏
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each back press once, and returning true
                // consumes it. While init has not failed, returning false leaves the key to the
                // non-cancelable dialog, which does not close.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && initView.isInitFail()) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }
}
