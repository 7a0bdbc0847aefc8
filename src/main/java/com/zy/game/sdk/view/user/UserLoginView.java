/*
 * Provides the account login screen: it inflates a layout, loads saved login histories on a worker
 * thread, and fills the form from the first history entry once that load reports back through a
 * handler. Choosing another saved account goes through a dialog that posts the chosen account and
 * password to a second handler. Submitting checks the input, then sends the user name and a
 * TempCipher-encrypted password to the login endpoint. When the server reports status 1, the
 * decoded response and the plain password go to the OnLoginSuccessListener.
 */
package com.zy.game.sdk.view.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.game.common.TwitterRestClient;
import com.zy.game.common.code.impl.JsonObjectCoder;
import com.zy.game.common.code.impl.PasswordCipher;
import com.zy.game.common.code.impl.TempCipher;
import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.data.InitDataContainer;
import com.zy.game.sdk.data.LoginHistoryService;
import com.zy.game.sdk.data.bean.LoginHistory;
import com.zy.game.sdk.task.NewFetchSdkUrlParams;
import com.zy.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.zy.game.sdk.util.SdkUrl;
import com.zy.game.sdk.util.Utils;
import com.zy.game.sdk.util.data.SdkPosition;
import com.zy.game.sdk.widget.SelectHistoriesUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号登录界面
 *
 */
public class UserLoginView extends FrameLayout implements View.OnClickListener {

    /**
     * Opens the saved-account dialog, but gets its click listener only after the history load
     * finishes, so tapping it earlier does nothing.
     */
    private LinearLayout selectNameLayout;
    private LinearLayout forgetPasswordLayout;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button submitButton;

    private Activity activity;
    private JsonObjectCoder jsonCoder;

    private OnLoginSuccessListener loginSuccessListener;
    private TempCipher passwordCoder;

    /**
     * Receives the decoded server response map and the password exactly as typed, not the
     * encrypted form that was sent.
     */
    public interface OnLoginSuccessListener {
        public void onLoginSuccess(Map<String, Object> object, String pass);
    }

    public UserLoginView(Activity activity, OnLoginSuccessListener loginSuccessListener) {
        super(activity);
        this.activity = activity;
        this.jsonCoder = new JsonObjectCoder();
        this.loginSuccessListener = loginSuccessListener;
        this.passwordCoder = new TempCipher();
        initViews();
    }

    /**
     * Both handlers are created in initViews on the thread that builds the view, so their messages
     * are handled on that thread's looper and may safely update the input fields.
     */
    private Handler selectHandler;
    private Handler historiesHandler;
    /**
     * Written by HistoriesRunnable on a worker thread and read on the handler's thread after
     * message 1 arrives; stays null if the load threw.
     */
    private List<LoginHistory> loginHistories;

    private void initViews() {
        inflate(activity, UtilResources.getLayoutId("zy_login_user_view"), this);
        this.usernameInput = findViewById(UtilResources.getId("edt_loginUserUsername"));
        this.passwordInput = findViewById(UtilResources.getId("edt_loginUserPassword"));
        this.submitButton = findViewById(UtilResources.getId("btn_loginUserSubmit"));
        this.submitButton.setOnClickListener(this);
        TextView keFuQQ = findViewById(UtilResources.getId("tv_keFuQQ"));
        TextView versionName = findViewById(UtilResources.getId("tv_loginVersionName"));
        // The layout's default text stays when the configured tip is null or empty.
        String qq = InitDataContainer.getInstance().getLoginFbTips();
        if (!TextUtils.isEmpty(qq)) {
            keFuQQ.setText(qq);
        }
        versionName.setText(SdkManager.SDK_VERSION_NAME);
        this.selectNameLayout = findViewById(UtilResources.getId("zy_selectName"));
        this.forgetPasswordLayout = findViewById(UtilResources.getId("zy_forgetPassword"));
        this.forgetPasswordLayout.setOnClickListener(this);
        this.historiesHandler = new HistoriesHandler();
        this.selectHandler = new SelectHandler();
        // Started last, after both handlers exist, because the runnable posts to historiesHandler
        // when it ends.
        new Thread(new HistoriesRunnable()).start();
    }

    @Override
    public void onClick(View v) {
        if (v == this.submitButton) {
            this.attemptLogin();
        } else if (v == this.selectNameLayout) {
            // Passes the current loginHistories list; the dialog reports the chosen entry back
            // through selectHandler.
            SelectHistoriesUserDialog selectName = new SelectHistoriesUserDialog(activity, selectHandler, loginHistories);
            selectName.show();
        } else if (v == this.forgetPasswordLayout) {
            Intent intent = new Intent(activity, SDKActivity.class);
            intent.putExtra(SdkPosition.KEY_POSITION, SdkPosition.POSITION_COMMON_WEBVIEW);
            intent.putExtra("intent_key_web_view_url", InitDataContainer.getInstance().getForgotPwdUrl());
            activity.startActivity(intent);
        }
    }

    private class HistoriesRunnable implements Runnable {
        @Override
        public void run() {
            try {
                loginHistories = new LoginHistoryService(activity).getAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent even when getAll threw, so the click listeners below are still attached and the
            // form is simply left empty.
            Message message = historiesHandler.obtainMessage();
            message.what = 1;
            historiesHandler.sendMessage(message);
        }
    }


    @SuppressLint("HandlerLeak")
    private class HistoriesHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Attaching the submit listener again changes nothing; the select-name
                    // listener is attached only here, so history selection is enabled once the
                    // list is known.
                    submitButton.setOnClickListener(UserLoginView.this);
                    selectNameLayout.setOnClickListener(UserLoginView.this);
                    // Only the first entry fills the form. For example, with three saved accounts
                    // the form shows entry 0's account and its stored password, decrypted with the
                    // device ID as the key.
                    if (loginHistories != null && loginHistories.size() > 0) {
                        usernameInput.setText(loginHistories.get(0).getAccount());
                        PasswordCipher coder = new PasswordCipher();
                        passwordInput.setText(coder.decrypt(loginHistories.get(0).getPassword(),
                                Utils.getInstance().getDeviceId(activity)));
                    }
                    break;
            }
        }
    }

    private class SelectHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // Expects the dialog to put the chosen entry under the keys account and password; the
            // password is set as received, with no decryption here.
            Bundle bundle = msg.getData();
            usernameInput.setText(bundle.getString("account"));
            passwordInput.setText(bundle.getString("password"));
        }
    }

    private void attemptLogin() {
        final String username = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();
        // The checks stop at the first failure: if formatUser fails, formatPass is not called and
        // no request is sent.
        if (!Utils.getInstance().formatUser(activity, username) || !Utils.getInstance().formatPass(activity, password)) {
            return;
        }

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("userName", username);
        // The server gets only the TempCipher-encrypted password under userTemp; the plain value
        // stays in the final local for the success callback.
        requestParams.put("userTemp", passwordCoder.encrypt(password, "YOUR_USER_TEMP_KEY"));
        Utils.getInstance().showProgress(activity, "正在登录");
        NewFetchSdkUrlParams fetchSdkUrlParams = new NewFetchSdkUrlParams(activity);
        // fetchParams builds the final request parameters from these two fields before the post to
        // the new-user login path.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/login"), fetchSdkUrlParams.fetchParams(requestParams), new SdkAsyncHttpProgressBarResponseHandler(activity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                Map<String, Object> object = jsonCoder.decode(new String(responseBody), null);
                // There are three outcomes. HTTP 200 with status 1 calls the listener, HTTP 200
                // with any other status shows the server's msg, and any other HTTP code shows a
                // generic retry message. For example, a 200 body with status "0" shows its msg
                // text as a toast.
                if (statusCode == 200) {
                    if (Integer.parseInt(object.get("status").toString()) == 1) {
                        loginSuccessListener.onLoginSuccess(object, password);
                    } else {
                        Utils.getInstance().toast(activity, object.get("msg").toString());
                    }
                } else {
                    Utils.getInstance().toast(activity, "登录失败，请重试");
                }

            }
        });

    }

}
