/*
 * Frames the phone registration form: phone number, SMS code and password, with a resend-code
 * button and a link to user-name registration. The resend button posts the number to request a
 * code. On status 1 it starts a 60-second countdown, and the button stays unclickable until the
 * countdown ends. The submit button checks the network and the field formats, then posts the
 * phone, the code and the encrypted password. On status 1 it passes the response and the plain
 * password to OnLoginSuccessListener. The link does not switch views itself; it calls back into
 * the chooser's listener.
 */
package com.zy.game.sdk.view.user;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zy.game.common.TwitterRestClient;
import com.zy.game.common.code.impl.JsonObjectCoder;
import com.zy.game.common.code.impl.TempCipher;
import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.task.NewFetchSdkUrlParams;
import com.zy.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.zy.game.sdk.util.SdkUrl;
import com.zy.game.sdk.util.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class PhoneLoginView extends FrameLayout implements View.OnClickListener {
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView registerLink;
    private Button resendCodeButton;
    private Button loginButton;

    private Activity activity;

    private JsonObjectCoder jsonCoder;
    private TempCipher tempCipher;

    private OnLoginSuccessListener loginSuccessListener;
    private ChooseLoginView.OnLoginClickListener loginClickListener;

    public PhoneLoginView(final Activity activity, final OnLoginSuccessListener loginSuccessListener, ChooseLoginView.OnLoginClickListener loginClickListener) {
        super(activity);
        this.activity = activity;
        this.loginClickListener = loginClickListener;
        this.jsonCoder = new JsonObjectCoder();
        this.loginSuccessListener = loginSuccessListener;
        this.tempCipher = new TempCipher();
        initViews();
    }

    public void initViews() {
        // Inflated with this view as the root, so the layout's children attach directly to this
        // FrameLayout.
        inflate(activity, UtilResources.getLayoutId("zy_login_phone_view"), this);
        phoneInput = findViewById(UtilResources.getId("edt_loginPhone"));
        codeInput = findViewById(UtilResources.getId("edt_loginPhoneVerify"));
        passwordInput = findViewById(UtilResources.getId("edt_loginPhonePassword"));
        registerLink = findViewById(UtilResources.getId("txt_user_name_register"));
        registerLink.setOnClickListener(this);
        resendCodeButton = findViewById(UtilResources.getId("btn_phoneResendVerify"));
        resendCodeButton.setOnClickListener(this);
        loginButton = findViewById(UtilResources.getId("btn_loginPhone"));
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == resendCodeButton) {
            requestVerifyCode();
        } else if (v == loginButton) {
            submitRegistration();
        } else if (v == registerLink) {
            // The host listener swaps in the user-name registration view; this view only reports
            // the request.
            loginClickListener.onLoginClickListener(ChooseLoginView.LOGIN_TYPE_USER_NAME);
        }
    }

    private void requestVerifyCode() {
        final String phoneString = phoneInput.getText().toString();
        // 正则表达手机号码格式错误
        if (!Utils.getInstance().checkNet(activity) || !Utils.getInstance().formatPhone(activity, phoneString)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneString);
        Utils.getInstance().showProgress(activity, "正在获取验证码");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/get_phone"), new NewFetchSdkUrlParams(activity).fetchParams(params), new SdkAsyncHttpProgressBarResponseHandler(activity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                final Map<String, Object> result = jsonCoder.decode(new String(body), null);
                // A non-200 response shows nothing here, and the countdown is not started.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if (Integer.parseInt(result.get("status").toString()) == 1) {
                        // Clickability is turned off together with the timer start, and the
                        // timer's onFinish turns it back on.
                        countDownTimer.start();
                        resendCodeButton.setClickable(false);
                    } else {
                        Utils.getInstance().toast(activity, result.get("msg").toString());
                    }
                }
            }
        });
    }

    private void submitRegistration() {
        final String phoneString = phoneInput.getText().toString();
        final String vericodeString = codeInput.getText().toString();
        final String password = passwordInput.getText().toString();
        // 正则表达手机号码格式错误
        if (!Utils.getInstance().checkNet(activity)
                || !Utils.getInstance().formatPhone(activity, phoneString)
                || !Utils.getInstance().formatPhoneCode(activity, vericodeString)
                || !Utils.getInstance().formatPhonePassword(activity, password)) {
            // All four checks must pass; the first one that fails ends the submission without a
            // request.
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneString);
        params.put("phoneCode", vericodeString);
        // Only the encrypted password is sent; the plain one is kept for the success callback.
        params.put("userTemp", tempCipher.encrypt(password, "YOUR_CIPHER_KEY"));

        Utils.getInstance().showProgress(activity, "正在注册");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/auth_phone"), new NewFetchSdkUrlParams(activity).fetchParams(params), new SdkAsyncHttpProgressBarResponseHandler(activity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                final Map<String, Object> result = jsonCoder.decode(new String(body), null);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if (Integer.parseInt(result.get("status").toString()) == 1) {
                        // The plain password goes to the listener as its token argument, and
                        // LoginMainDialog forwards it to completeLogin as the game token.
                        loginSuccessListener.onLoginSuccess(result, password);
                    } else {
                        Utils.getInstance().toast(activity, result.get("msg").toString());
                    }
                }
            }
        });
    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms. millisUntilFinished / 1000 gives whole seconds
     * left, so 59500 ms left shows 59.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendCodeButton.setText(millisUntilFinished / 1000 + "秒后重试");
            resendCodeButton.setBackgroundResource(UtilResources.getDrawableId("zy_get_code_btn_bg_down"));
        }

        @Override
        public void onFinish() {
            // Restores the label, the normal background and clickability once the countdown ends.
            resendCodeButton.setText("获取验证码");
            resendCodeButton.setBackgroundResource(UtilResources.getDrawableId("zy_get_code_btn_bg_normal"));
            resendCodeButton.setClickable(true);
        }
    };

    /**
     * token carries whatever the caller treats as the game token; this view passes the password
     * the user typed.
     */
    public interface OnLoginSuccessListener {
        public void onLoginSuccess(Map<String, Object> result, String token);
    }
}
