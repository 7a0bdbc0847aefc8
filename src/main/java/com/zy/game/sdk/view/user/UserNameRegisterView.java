/*
 * Provides the user-name registration form: it checks the name, password and repeated password,
 * then posts the name and a TempCipher-encrypted password to the user-name register endpoint. A
 * 200 response with status 1 goes, together with the plain password, to this class's own
 * OnLoginSuccessListener, which has the same onLoginSuccess shape as the login screen's. A
 * separate link hands control back through ChooseLoginView's listener to switch to phone
 * registration.
 */
package com.zy.game.sdk.view.user;

import android.app.Activity;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 用户名注册
 *
 */
public class UserNameRegisterView extends FrameLayout implements View.OnClickListener {
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText rePasswordInput;
    private Button submitButton;
    private TextView phoneRegisterText;

    private Activity activity;
    private JsonObjectCoder jsonCoder;

    private OnLoginSuccessListener loginSuccessListener;
    /**
     * Used only to switch the surrounding flow to the phone login type.
     */
    private ChooseLoginView.OnLoginClickListener loginClickListener;
    private TempCipher passwordCoder;

    public UserNameRegisterView(Activity activity, OnLoginSuccessListener loginSuccessListener, ChooseLoginView.OnLoginClickListener loginClickListener) {
        super(activity);
        this.activity = activity;
        this.loginClickListener = loginClickListener;
        this.jsonCoder = new JsonObjectCoder();
        this.loginSuccessListener = loginSuccessListener;
        this.passwordCoder = new TempCipher();
        initViews();
    }

	/**
	 * Public, but the constructor already calls it; calling it again would inflate the layout a
	 * second time into this view.
	 */
	public void initViews() {
        inflate(activity, UtilResources.getLayoutId("zy_user_name_register_view"), this);
        this.usernameInput = findViewById(UtilResources.getId("edt_registerUserName"));
        this.passwordInput = findViewById(UtilResources.getId("edt_registerUserPassword"));
        this.rePasswordInput = findViewById(UtilResources.getId("edt_registerUserRePassword"));
        this.phoneRegisterText = findViewById(UtilResources.getId("txt_phone_register"));
        this.phoneRegisterText.setOnClickListener(this);
        this.submitButton = findViewById(UtilResources.getId("btn_registerUserName"));
        this.submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this.submitButton) {
            attemptRegister();
        } else if (v == this.phoneRegisterText) {
            loginClickListener.onLoginClickListener(ChooseLoginView.LOGIN_TYPE_PHONE);
        }
    }

    private void attemptRegister() {
        final String username = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();
        String rePassword = rePasswordInput.getText().toString();
        // Checks run in order and stop at the first failure: the network, the user name format,
        // the password format using the phone-password rule, and finally that both passwords
        // match.
        if (!Utils.getInstance().checkNet(activity)
                || !Utils.getInstance().formatUserName(activity, username)
                || !Utils.getInstance().formatPhonePassword(activity, password)
                || !Utils.getInstance().formatRePassword(activity, password, rePassword)) {
            return;
        }

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("userName", username);
        // Uses the same encryption and key as the login screen, so the server receives the
        // password only under userTemp.
        requestParams.put("userTemp", passwordCoder.encrypt(password, "YOUR_USER_TEMP_KEY"));
        Utils.getInstance().showProgress(activity, "正在注册");
        NewFetchSdkUrlParams fetchSdkUrlParams = new NewFetchSdkUrlParams(activity);
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/user_name"), fetchSdkUrlParams.fetchParams(requestParams), new SdkAsyncHttpProgressBarResponseHandler(activity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                Map<String, Object> object = jsonCoder.decode(new String(responseBody), null);
                // Unlike login, a non-200 response shows no message; only the 200 branch reacts,
                // showing the server's msg when status is not 1.
                if (statusCode == 200) {
                    if (Integer.parseInt(object.get("status").toString()) == 1) {
                        loginSuccessListener.onLoginSuccess(object, password);
                    } else {
                        Utils.getInstance().toast(activity, object.get("msg").toString());
                    }
                }
            }
        });
    }

    /**
     * Has the same shape as UserLoginView.OnLoginSuccessListener but is a distinct type, so a
     * caller implements each one separately.
     */
    public interface OnLoginSuccessListener {
        public void onLoginSuccess(Map<String, Object> object, String pass);
    }

}
