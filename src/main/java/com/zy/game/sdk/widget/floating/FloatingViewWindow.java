/*
 * Wraps a FloatingView in an overlay window added through the application-level WindowManager,
 * with its layout parameters and view built once in the constructor. showFloatingView and
 * hideFloatingView add and remove that same view and track it in the showing flag, so a repeated
 * show or hide only logs instead of adding twice or removing an absent view.
 */
package com.zy.game.sdk.widget.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.zy.game.common.util.UtilDPI;
import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.util.Utils;

public class FloatingViewWindow {
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private FloatingView floatingView;
	private Activity activity;
	private boolean showing;

	public FloatingViewWindow(Activity activity) {
		this.activity = activity;
		this.windowManager = (WindowManager) this.activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		initFloatingView();
	}

	private void initFloatingView() {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// Outside touches pass to windows below, and the overlay never takes key focus.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.x = 0;
		// Starts at the left edge, halfway down: in portrait with a screen height of 1920, y is
		// 960.
		layoutParams.y = Utils.getInstance().getScreenOrientation(activity) == Configuration.ORIENTATION_PORTRAIT ? UtilDPI.getScreenHeight(activity) / 2 : UtilDPI.getScreenWidth(activity)/2;
		// The view holds this same params object, which is later passed to addView.
		floatingView = new FloatingView(activity, layoutParams);
	}

	public void refItemsData() {
		if (floatingView != null) {
			floatingView.refItemsData();
		}
	}

	public void showFloatingView() {
		if (showing) {
			Log.i(SdkManager.LiuLianTag, "\u60ac\u6d6e\u6846\u8c03\u7528\u5f02\u5e38:\u60ac\u6d6e\u6846\u663e\u793a\u4e2d");
		} else {
			windowManager.addView(floatingView, layoutParams);
			// Set only after addView returns, so a throwing addView leaves showing false.
			showing = true;
			Log.i(SdkManager.LiuLianTag, "\u6e38\u620fSDK\u60ac\u6d6e\u6846\u6dfb\u52a0\u6210\u529f");
		}
	}

	public void hideFloatingView() {
		if (showing) {
			showing = false;
			windowManager.removeView(floatingView);
			Log.i(SdkManager.LiuLianTag, "\u60ac\u6d6e\u6846\u9690\u85cf\u6210\u529f");
		} else {
			Log.i(SdkManager.LiuLianTag, "\u60ac\u6d6e\u6846\u9690\u85cf\u5931\u8d25\uff08\u5f53\u524d\u6ca1\u6709\u663e\u793a\uff09");
		}
	}
}
