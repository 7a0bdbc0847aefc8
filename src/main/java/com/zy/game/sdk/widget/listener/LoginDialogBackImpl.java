/*
 * isBackView returns true only when the dialog passed to the constructor was null.
 */
package com.zy.game.sdk.widget.listener;

import com.zy.game.sdk.view.user.LoginMainDialog;

public class LoginDialogBackImpl implements LoginDialogBackListener {

	private LoginMainDialog dialog;

	public LoginDialogBackImpl(LoginMainDialog dialog) {
		super();
		this.dialog = dialog;
	}


	@Override
	public boolean isBackView() {
		if (dialog==null) {
			return true;
		}
		return false;
	}
	
}
