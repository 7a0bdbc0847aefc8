/*
 * Stores a splash image address for each screen orientation and a flag for whether the Xiaomi
 * notice was shown. They live in a private SharedPreferences file held by a singleton built on the
 * application context. Unset addresses read as "", and the flag reads false.
 */
package com.zy.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK本地配置（闪屏图片地址、小米提示）
 */
public class UtilSharedPreferences {

    private static final String PREFS_NAME = "zy_sdk_preferences";
    private static final String KEY_SPLASH_P = "splash_p";
    private static final String KEY_SPLASH_H = "splash_h";
    private static final String KEY_XIAOMI_NOTIFY = "xiaomi_notify";

    private static UtilSharedPreferences instance;

    private SharedPreferences prefs;

    private UtilSharedPreferences(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UtilSharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new UtilSharedPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 闪屏图片地址，portrait: true 竖屏 false 横屏
     */
    public String getSplashPicUrl(boolean portrait) {
        // true reads the portrait key splash_p, and false reads the landscape key splash_h.
        return prefs.getString(portrait ? KEY_SPLASH_P : KEY_SPLASH_H, "");
    }

    public void setSplashPicUrl(boolean portrait, String url) {
        prefs.edit().putString(portrait ? KEY_SPLASH_P : KEY_SPLASH_H, url).apply();
    }

    /**
     * 小米提示是否已经显示过
     */
    public boolean getXiaomiNotify() {
        return prefs.getBoolean(KEY_XIAOMI_NOTIFY, false);
    }

    public void saveXiaomiNotify(Context context) {
        // Opens the same file by name through the given context, so getXiaomiNotify sees the
        // write. This method can only set the flag, never clear it.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_XIAOMI_NOTIFY, true)
                .apply();
    }
}
