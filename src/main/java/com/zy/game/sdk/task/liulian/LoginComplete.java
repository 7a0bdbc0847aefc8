/*
 * Runs after a successful login. It encrypts the password with the device ID and stores it with
 * the account both in UserCookies and in the SQLite login history. It then passes the listener a
 * JSON string holding sid, account and userid.
 */
package com.zy.game.sdk.task.liulian;

import android.app.Activity;
import android.util.Log;

import com.zy.game.common.code.impl.TempCipher;
import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.data.LoginHistoryService;
import com.zy.game.sdk.util.UserCookies;
import com.zy.game.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录成功后的处理：保存登录信息，生成返回给游戏的登录数据
 */
public class LoginComplete {

    private static LoginComplete instance;

    private LoginComplete() {
    }

    public static synchronized LoginComplete getInstance() {
        if (instance == null) {
            instance = new LoginComplete();
        }
        return instance;
    }

    /**
     * @param isChangeAccount 是否为切换账号（仅用于日志）
     * @param listener        回调登录数据 JSON：sid（服务器token）、account、userid
     */
    public void onCompletes(Activity activity, LoginData loginData, boolean isChangeAccount, OnHandleCompleteListener listener) {
        Log.i(SdkManager.LiuLianTag, "login complete, account = " + loginData.getAccount() + ", isChangeAccount = " + isChangeAccount);
        // 密码用设备ID加密后保存
        String pwd = loginData.getGameToken() == null ? "" : loginData.getGameToken();
        String encryptedPwd = new TempCipher().encrypt(pwd, Utils.getInstance().getDeviceId(activity));
        UserCookies.getInstance(activity).saveLogin(loginData.getAccount(), encryptedPwd);
        // A failed history write is only printed, so the cookie data stays saved and the listener
        // still receives its data.
        try {
            new LoginHistoryService(activity).save(loginData.getAccount(), encryptedPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject loginText = new JSONObject();
        // A failed put is printed, and the object goes on with whatever keys were added before it.
        try {
            loginText.put("sid", loginData.getToken());
            loginText.put("account", loginData.getAccount());
            loginText.put("userid", loginData.getUserid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onHandleComplete(loginText.toString());
        }
    }

    public interface OnHandleCompleteListener {
        /**
         * The string passed here is the whole JSON login text built above, not a bare token.
         */
        void onHandleComplete(String token);
    }
}
