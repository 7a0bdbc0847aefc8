/*
 * A modal dialog about account binding that shows a configurable message and button text. Tapping
 * the button opens SDKActivity's common web view at webUrl. The dialog can offer a "do not show
 * again" checkbox whose state is saved per tipsType in UserCookies. Every dismissal, whether
 * through the close icon or any other way, reaches closeListener through the dismiss listener.
 * Touching outside the dialog never closes it.
 */
package com.zy.game.sdk.view.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.ZyOrientation;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.util.UserCookies;
import com.zy.game.sdk.util.data.SdkPosition;

public class BindTipsDialog extends Dialog implements View.OnClickListener{

	private Activity activity;
	/**
	 * The key under which the checkbox choice is stored.
	 */
	private int tipsType;
	private String tipsText;
	private String submitText;
	private String webUrl;
	private boolean showPrompt = false;
	private OnCloseListener closeListener;
	
	private Button submitButton;
	private ImageView closeButton;
	
	public BindTipsDialog(Activity activity, int tipsType, String tipsText, String submitText, String webUrl, boolean showPrompt, OnCloseListener closeListener) {
		// The style id is looked up by name at runtime through UtilResources.
		super(activity, UtilResources.getStyleId("zy_dialog_login"));
		this.activity = activity;
		this.tipsType = tipsType;
		this.tipsText = tipsText;
		this.submitText = submitText;
		this.webUrl = webUrl;
		this.showPrompt = showPrompt;
		this.closeListener = closeListener;
		init();
	}
	
	private void init() {
		View contentView = View.inflate(activity, UtilResources.getLayoutId("zy_bind_tips_view"), null);
		setContentView(contentView);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// The dialog width comes from the display width: 62% in landscape and 94% otherwise. For
		// example, 1080 px gives (int) 669.6 = 669 or (int) 1015.2 = 1015.
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;
		Window window = this.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		window.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams lparams;
		if (SdkManager.defaultSDK().getLiulianSdkSetting().getOrientation() == ZyOrientation.LANDSCAPE) {
			lparams = new FrameLayout.LayoutParams(
					(int) (screenWidth * 0.62F), WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			lparams = new FrameLayout.LayoutParams(
					(int) (screenWidth * 0.94F), WindowManager.LayoutParams.WRAP_CONTENT);
		}
		lparams.gravity = Gravity.CENTER;
		contentView.setLayoutParams(lparams);
		// The window spans the full width with a transparent background, so the visible box is the
		// centered content view sized above.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(false);
		
		TextView tipsTextView = findViewById(UtilResources.getId("tv_bindTips"));
		// Null or empty text keeps whatever the layout already defines.
		if(!TextUtils.isEmpty(tipsText)) {
			tipsTextView.setText(tipsText);
		}
		
		submitButton = findViewById(UtilResources.getId("btn_bindSub"));
		if(!TextUtils.isEmpty(submitText)) {
			submitButton.setText(submitText);
		}
		submitButton.setOnClickListener(this);
		
		closeButton = findViewById(UtilResources.getId("iv_close"));
		closeButton.setOnClickListener(this);
		
		CheckBox promptView = findViewById(UtilResources.getId("cb_prompt"));
		if(showPrompt) {//需要显示不再提示
			promptView.setVisibility(View.VISIBLE);
			promptView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Saves on every change, so unchecking after checking sets the flag back to
					// false.
					UserCookies.getInstance(activity).setNotShowTipsDialog(tipsType, isChecked);
				}
			});
		}else {
			promptView.setVisibility(View.GONE);
		}
		
		setCanceledOnTouchOutside(false);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, so closeListener must not be null.
				closeListener.onCloseListener();
			}
		});

	}
	
	@Override
	public void show() {
		super.show();
	}
	
	public interface OnCloseListener {
		void onCloseListener();
	}

	@Override
	public void onClick(View v) {
		if(v == submitButton) {//跳转
			// Opens the web page without dismissing, so the dialog stays behind it and
			// closeListener is not called yet.
			Intent intent = new Intent(activity, SDKActivity.class);
			intent.putExtra(SdkPosition.KEY_POSITION, SdkPosition.POSITION_COMMON_WEBVIEW);
			intent.putExtra("intent_key_web_view_url", webUrl);
			activity.startActivity(intent);
		}else if(v == closeButton) {
			dismiss();
		}
	}
}
