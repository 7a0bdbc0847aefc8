/*
 * Lets a LoginDialogBackListener decide what the Back key does. Without a listener, or for any
 * other key, the platform Dialog handling runs unchanged, so the listener must be set before the
 * dialog is shown.
 */
package com.zy.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zy.game.sdk.widget.listener.LoginDialogBackListener;

/**
 * 登录相关基础Dialog：自定义拦截Back键
 */
public class SdkDialog extends Dialog {

    private LoginDialogBackListener backListener;

    public SdkDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void setDialogBackListener(LoginDialogBackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || backListener == null) {
            return super.onKeyDown(keyCode, event);
        } else {
            // When the listener reports a back view, super is skipped and false is returned, so
            // the default back handling never starts here. Otherwise cancel() runs first and then
            // the normal key handling.
            if (backListener.isBackView()) {
                return false;
            } else {
                cancel();
                return super.onKeyDown(keyCode, event);
            }
        }
    }

}
