/*
 * Keeps the current user's login flag, account and encrypted password in a private
 * SharedPreferences file. The same file holds per-type flags for tips the user chose not to see
 * again. The singleton holds the application context, and every write uses apply, which updates
 * memory at once and saves to disk later.
 */
package com.zy.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前登录用户信息（SharedPreferences 保存）
 */
public class UserCookies {

    private static final String PREFS_NAME = "zy_user_cookies";
    private static final String KEY_IS_LOGIN = "is_login";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_NOT_SHOW_TIPS = "not_show_tips_";

    private static UserCookies instance;

    private SharedPreferences prefs;

    private UserCookies(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserCookies getInstance(Context context) {
        if (instance == null) {
            instance = new UserCookies(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 保存登录信息并标记已登录，密码为加密后的文本
     */
    public void saveLogin(String account, String encryptedPwd) {
        // Overwrites any earlier account, so only the latest login is held here; LoginComplete
        // calls this on each login.
        prefs.edit()
                .putBoolean(KEY_IS_LOGIN, true)
                .putString(KEY_ACCOUNT, account)
                .putString(KEY_PWD, encryptedPwd)
                .apply();
    }

    public boolean isLogin() {
        // False when nothing has been saved yet, or after clearUserInfo.
        return prefs.getBoolean(KEY_IS_LOGIN, false);
    }

    public String getAccount() {
        return prefs.getString(KEY_ACCOUNT, "");
    }

    public String getPwd() {
        return prefs.getString(KEY_PWD, "");
    }

    /**
     * 清除用户信息（退出登录），不再提示的设置保留
     */
    public void clearUserInfo() {
        prefs.edit()
                .remove(KEY_IS_LOGIN)
                .remove(KEY_ACCOUNT)
                .remove(KEY_PWD)
                .apply();
    }

    /**
     * 修改保存的密码（加密后的文本）
     */
    public void pwdChange(String encryptedPwd) {
        // Only the password changes; the account and the login flag stay as saved.
        prefs.edit().putString(KEY_PWD, encryptedPwd).apply();
    }

    public boolean isNotShowTipsDialog(int type) {
        // The type number is appended to the key, so type 3 reads "not_show_tips_3". Unset types
        // give false.
        return prefs.getBoolean(KEY_NOT_SHOW_TIPS + type, false);
    }

    public void setNotShowTipsDialog(int type, boolean notShow) {
        prefs.edit().putBoolean(KEY_NOT_SHOW_TIPS + type, notShow).apply();
    }
}
