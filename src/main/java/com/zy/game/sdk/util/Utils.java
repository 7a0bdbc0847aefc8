/*
 * Singleton helper that checks network state, produces a device ID, shows one waiting dialog at a
 * time, shows short toasts and validates input fields. Each validator shows a toast and returns
 * false on bad input, so a caller can stop with a single check. The waiting dialog is the only
 * state kept here, shared by showProgress, dismissProgress and
 * SdkAsyncHttpProgressBarResponseHandler.
 */
package com.zy.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.zy.game.sdk.widget.WaitingDialog;

import java.util.UUID;

/**
 * SDK通用工具：网络、设备ID、等待框、提示与输入校验
 */
public class Utils {

    private static final String DEVICE_PREFS_NAME = "zy_device";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    private static Utils instance;

    private WaitingDialog waitingDialog;

    private Utils() {
    }

    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /**
     * 文本为空或null时返回true
     */
    public boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * 检测网络，不可用时提示并返回false
     */
    public boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        toast(context, "网络不可用");
        return false;
    }

    /**
     * 设备ID：ANDROID_ID，取不到时使用保存在本地的UUID
     */
    public synchronized String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is used whenever it is present; the stored UUID is only a fallback.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_DEVICE_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously and the method is synchronized, so concurrent first
            // calls cannot produce two different UUIDs. Later calls reuse the stored value, which
            // keeps the ID stable across restarts. The ID is also sent as deviceId in every
            // request parameter map.
            prefs.edit().putString(KEY_DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * 显示等待框
     */
    public void showProgress(Activity activity, String text) {
        // Any earlier dialog is closed first, so only one is tracked. When the activity is missing
        // or finishing, nothing is shown and the field stays null.
        dismissProgress();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        waitingDialog = new WaitingDialog(activity);
        waitingDialog.setText(text);
        waitingDialog.show();
    }

    /**
     * 关闭等待框
     */
    public void dismissProgress() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            try {
                // dismiss can throw once the window is gone; the exception is printed instead of
                // propagating.
                waitingDialog.dismiss();
            } catch (Exception e) {
                // 界面已销毁
                e.printStackTrace();
            }
        }
        // Cleared even when the dialog was not showing, so a later call starts fresh.
        waitingDialog = null;
    }

    public void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 当前屏幕方向 Configuration.ORIENTATION_*
     */
    public int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * 手机号：1开头的11位数字
     */
    public boolean formatPhone(Context context, String phone) {
        // matches checks the whole string: "12345678901" passes, while "2345678901" or a 12-digit
        // number fails.
        if (phone == null || !phone.matches("1\\d{10}")) {
            toast(context, "请输入正确的手机号码");
            return false;
        }
        return true;
    }

    /**
     * 验证码：4-6位数字
     */
    public boolean formatPhoneCode(Context context, String code) {
        // Only 4 to 6 digits pass, so "123" and "1234567" fail, as do letters.
        if (code == null || !code.matches("\\d{4,6}")) {
            toast(context, "请输入4-6位数字验证码");
            return false;
        }
        return true;
    }

    /**
     * 密码：6-20个字符
     */
    public boolean formatPhonePassword(Context context, String password) {
        // length counts UTF-16 chars and allows any character, so "abc 12" passes with 6.
        if (password == null || password.length() < 6 || password.length() > 20) {
            toast(context, "密码长度为6-20位");
            return false;
        }
        return true;
    }

    /**
     * 用户名：6-20位字母或数字
     */
    public boolean formatUserName(Context context, String userName) {
        // Only ASCII letters and digits over the whole string, so "user_01" fails on the
        // underscore.
        if (userName == null || !userName.matches("[A-Za-z0-9]{6,20}")) {
            toast(context, "用户名为6-20位字母或数字");
            return false;
        }
        return true;
    }

    /**
     * 两次输入的密码一致
     */
    public boolean formatRePassword(Context context, String password, String rePassword) {
        // A null first password always fails, even when the second one is also null.
        if (password == null || !password.equals(rePassword)) {
            toast(context, "两次输入的密码不一致");
            return false;
        }
        return true;
    }

    public boolean formatUser(Context context, String user) {
        // TextUtils.isEmpty treats null and "" alike, while whitespace-only text passes.
        if (TextUtils.isEmpty(user)) {
            toast(context, "请输入账号");
            return false;
        }
        return true;
    }

    public boolean formatPass(Context context, String password) {
        // Only null or "" fail here; length and content are checked by formatPhonePassword.
        if (TextUtils.isEmpty(password)) {
            toast(context, "请输入密码");
            return false;
        }
        return true;
    }
}
