/*
 * Collects a recharge amount typed by the player inside an SdkDialog, checks it, and passes it
 * with the caller's pay parameters to SDKActivity opened at the game pay main position. The
 * paySubmitted flag links the click handler to the dialog's dismiss listener. A dismissal after a
 * confirmed submit only finishes the activity. Any other dismissal first reports code 221 with the
 * pay-cancel text to the SDK pay listener. Only the three-argument constructor inflates the layout
 * and wires the listeners.
 */
package com.zy.game.sdk.view.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.util.Utils;
import com.zy.game.sdk.util.data.PayBundleKey;
import com.zy.game.sdk.util.data.SdkPosition;
import com.zy.game.sdk.widget.SdkDialog;

public class PayGameUserEnterView extends RelativeLayout implements View.OnClickListener {

	private Activity activity;
	private View contentView;
	private LinearLayout exitLayout;

	private Button cancelButton, confirmButton;
	private EditText amountInput;
	
	private float amount;

	private SdkDialog dialog;
	private Bundle payParams;
	/**
	 * Set to true only just before the dialog is dismissed after a valid submit. The dismiss
	 * listener reads it to decide whether to report a cancellation.
	 */
	private boolean paySubmitted = false;
	
	public PayGameUserEnterView(Activity activity, SdkDialog dialog, Bundle payParams) {
		super(activity.getApplicationContext());
		this.activity = activity;
		this.dialog = dialog;
		this.payParams = payParams;
		initView();
	}
	
	public PayGameUserEnterView(Context context) {
		super(context);
	}
	
	private void initView() {
		contentView = View.inflate(activity, UtilResources.getLayoutId("zy_recharge_user_enter"), null);
		addView(contentView);
		
		exitLayout = contentView.findViewById(UtilResources.getId("zy_recharge_user_enger_exit"));
		amountInput = contentView.findViewById(UtilResources.getId("zy_user_enter_value"));
		cancelButton = contentView.findViewById(UtilResources.getId("zy_cancel_button"));
		confirmButton = contentView.findViewById(UtilResources.getId("zy_confirm_button"));
		
		exitLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// Installed on the passed dialog, so every way of closing it ends here, and
		// activity.finish runs in every case.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!paySubmitted) {
					SdkManager.defaultSDK().getOnPayListener().callBack(
							221, 
							activity.getResources().getString(UtilResources.getStringId("zy_pay_cancel")));
				}
				activity.finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v == cancelButton || v == exitLayout) {
			// Cleared so that the dismiss listener reports code 221 as a cancel.
			paySubmitted = false;
			dialog.dismiss();
		}else if(v == confirmButton) {
			String amountStr = amountInput.getText().toString();
			// Empty text or a lone "." cannot be parsed as a number, so it is rejected with a
			// toast before Float.valueOf is reached.
			if (amountStr == null || amountStr.length() == 0 || ".".equals(amountStr)) {
				Utils.getInstance().toast(activity, "充值金额不能为空");
				return;
			}
			String amountStrResult = amountStr;
			// Cuts the input to at most two decimals without rounding. For "12.345" the dot is at
			// 2 and the length is 6; 6 - 2 = 4 > 2, so substring(0, 5) gives "12.34". For "12.3",
			// 4 - 2 = 2, so the text stays as it is.
			if (amountStr.indexOf(".") != -1 && amountStr.length() - amountStr.indexOf(".") > 2) {
				amountStrResult = amountStr.substring(0, amountStr.indexOf(".") + 3);
			}
			amount = Float.valueOf(amountStrResult);
			// The accepted range is above 0 and below 10000. Input "0.001" is cut to "0.00" and is
			// rejected here as 0.
			if(amount <= 0){
				Utils.getInstance().toast(activity, "充值金额最低不能小于0.01元");
				return;
			}else if( amount >= 10000 ){
				Utils.getInstance().toast(activity, "最大充值金额不能超过一万元");
				return;
			}
			Intent intent = new Intent(activity, SDKActivity.class);
			intent.putExtra(SdkPosition.KEY_POSITION, SdkPosition.POSITION_PAY_GAME_MAIN);
			// The amount goes in as a float extra. The other extras are copied from the caller's
			// payParams, so a key missing there gives a null extra.
			intent.putExtra(PayBundleKey.KEY_MONEY, amount);
			intent.putExtra(PayBundleKey.KEY_PRDUCTNAME, payParams.getString(PayBundleKey.KEY_PRDUCTNAME));
			intent.putExtra(PayBundleKey.KEY_EXTINFO, payParams.getString(PayBundleKey.KEY_EXTINFO));
			intent.putExtra(PayBundleKey.KEY_SERVERID, payParams.getString(PayBundleKey.KEY_SERVERID));
			intent.putExtra(PayBundleKey.KEY_ROLEID, payParams.getString(PayBundleKey.KEY_ROLEID));
			intent.putExtra(PayBundleKey.KEY_ROLENAME, payParams.getString(PayBundleKey.KEY_ROLENAME));
			activity.startActivity(intent);
			// paySubmitted is set before dismiss, so the dismiss listener sees it and skips the
			// cancel callback.
			if(dialog != null && dialog.isShowing()){
				paySubmitted = true;
				dialog.dismiss();
			}
		}
	}
	
}
