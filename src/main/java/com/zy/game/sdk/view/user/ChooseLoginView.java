/*
 * A login-method picker that inflates its layout into itself and turns taps on three text views
 * into a login type passed to OnLoginClickListener. The user text maps to LOGIN_TYPE_LIU_LIAN, the
 * phone text to LOGIN_TYPE_PHONE and the register text to LOGIN_TYPE_VISITOR. No tap here produces
 * LOGIN_TYPE_USER_NAME.
 */
package com.zy.game.sdk.view.user;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zy.game.common.util.UtilResources;

public class ChooseLoginView extends FrameLayout implements View.OnClickListener {

	private Activity activity;
	private TextView registerText, phoneText, userText;
	private OnLoginClickListener listener;
	
	/**
	 * These are the values delivered to onLoginClickListener, and callers compare the received
	 * type against them.
	 */
	public static final int LOGIN_TYPE_VISITOR = 1;
	public static final int LOGIN_TYPE_PHONE = 2;
	public static final int LOGIN_TYPE_LIU_LIAN = 3;
	public static final int LOGIN_TYPE_USER_NAME = 4;
	
	public ChooseLoginView(Activity activity, OnLoginClickListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		init();
	}
	
	public interface OnLoginClickListener {
		void onLoginClickListener(int type);
	}

	private void init() {
		inflate(activity, UtilResources.getLayoutId("zy_login_choose_view"), this);
		
		registerText = findViewById(UtilResources.getId("tv_loginRegister"));
		phoneText = findViewById(UtilResources.getId("tv_loginPhone"));
		userText = findViewById(UtilResources.getId("tv_loginUser"));
		
		registerText.setOnClickListener(this);
		phoneText.setOnClickListener(this);
		userText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared by identity against the fields set in init. listener must
		// not be null, since each handled tap calls it.
		if(v == userText) {
			listener.onLoginClickListener(LOGIN_TYPE_LIU_LIAN);
		}else if(v == phoneText) {
			listener.onLoginClickListener(LOGIN_TYPE_PHONE);
		}else if(v == registerText){
			listener.onLoginClickListener(LOGIN_TYPE_VISITOR);
		}
	}

}
