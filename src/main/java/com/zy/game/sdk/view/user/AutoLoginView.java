/*
 * Shows the saved account as logging in and runs a three-second countdown on the switch button;
 * when the countdown ends, the auto-login callback fires. Tapping the button logs in at once, and
 * tapping the switch-account text calls the switch listener instead. Both taps cancel the timer,
 * so it cannot also fire auto-login later, and detaching from the window cancels it too.
 */
package com.zy.game.sdk.view.user;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.util.UserCookies;

import java.util.Locale;

public class AutoLoginView extends FrameLayout implements View.OnClickListener{

	private Activity activity;
	
	private Button switchSubmitButton;
	private TextView switchAccountText;
	
	private CountDownTimer countDownTimer;
	
	private OnAutoLoginListener autoLoginListener;
	private OnSwitchAccountListener switchAccountListener;
	
	public AutoLoginView(Activity activity, OnAutoLoginListener autoLoginListener, OnSwitchAccountListener switchAccountListener) {
		super(activity);
		this.activity = activity;
		this.autoLoginListener = autoLoginListener;
		this.switchAccountListener = switchAccountListener;
		init();
	}
	
	public interface OnAutoLoginListener {
		void onAutoLoginListener();
	}
	
	public interface OnSwitchAccountListener {
		void onSwitchAccountListener();
	}
	
	private void init() {
		inflate(activity, UtilResources.getLayoutId("zy_login_auto_view"), this);
		
		String account = UserCookies.getInstance(activity).getAccount();
		TextView accountText = findViewById(UtilResources.getId("tv_loginAccount"));
		switchAccountText = findViewById(UtilResources.getId("tv_switchAccount"));
		switchAccountText.setOnClickListener(this);
		accountText.setText(String.format(Locale.getDefault(), "玩家账号 %s 登录中...", account));
		
		switchSubmitButton = findViewById(UtilResources.getId("btn_switchLoginAccountSubmit"));
		switchSubmitButton.setOnClickListener(this);
		// The button starts at 3, matching the 3000 ms timer, before the first tick arrives.
		switchSubmitButton.setText(activity.getResources().getString(UtilResources.getStringId("zy_login_switch_account"), 3));
		countDownTimer = new CountDownTimer(3000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds by integer division; for example, 1999 ms left shows 1.
				switchSubmitButton.setText(activity.getResources().getString(UtilResources.getStringId("zy_login_switch_account"), (int) Math.abs(millisUntilFinished / 1000)));
			}
			
			@Override
			public void onFinish() {
				// Shows 0 and then starts auto-login. This is the only path on which the timer
				// itself logs in.
				switchSubmitButton.setText(activity.getResources().getString(UtilResources.getStringId("zy_login_switch_account"), 0));
				autoLoginListener.onAutoLoginListener();
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 登录框关闭后不再自动登录
		countDownTimer.cancel();
	}

	@Override
	public void onClick(View view) {
		if(view == switchSubmitButton) {
			// Cancelled first, so onFinish cannot call the listener a second time.
			countDownTimer.cancel();
			autoLoginListener.onAutoLoginListener();
		}else if(view == switchAccountText) {
			countDownTimer.cancel();
			switchAccountListener.onSwitchAccountListener();
		}
	}
}
