/*
 * Builds a loading dialog entirely in code that is never closed by an outside touch. A root layout
 * holds a centered wrap-content box, which holds a fixed-size background panel. The panel has an
 * inflated progress indicator on the left and a single-line white text to its right. Back-key
 * cancelling follows the constructor flag and is off in the one-argument form, and setText changes
 * the message after construction.
 */
package com.zy.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zy.game.common.util.UtilDPI;
import com.zy.game.common.util.UtilResources;

/**
 * 等待对话框
 *
 */
public final class WaitingDialog extends Dialog {

	private RelativeLayout progressContainer;
	private TextView textView;

	public WaitingDialog(Context context) {
		this(context, false);
	}

	public WaitingDialog(Context context, boolean cancelable) {
		super(context, UtilResources.getStyleId("zy_dialog_waiting"));
		setCanceledOnTouchOutside(false);
		setCancelable(cancelable);
		// One params variable is reassigned for each child, so every view gets its own fresh
		// LayoutParams object.
		RelativeLayout.LayoutParams params;
		// 背景容器
		RelativeLayout rl = new RelativeLayout(context);
		setContentView(rl);

		// 居中容器
		RelativeLayout centerContainer = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		centerContainer.setLayoutParams(params);
		centerContainer.setGravity(Gravity.CENTER);
		rl.addView(centerContainer);

		// 内容区
		int progressContainerWidth = UtilDPI.getInt(context, 310);
		int progressContainerHeight = UtilDPI.getInt(context, 70);
		progressContainer = new RelativeLayout(context);
		progressContainer.setLayoutParams(new RelativeLayout.LayoutParams(progressContainerWidth, progressContainerHeight));
		progressContainer.setBackgroundResource(UtilResources.getDrawableId("zy_bg_dialog"));
		centerContainer.addView(progressContainer);

		// 进度条
		int progressWidth = UtilDPI.getInt(context, 30);
		View progressView = View.inflate(context, UtilResources.getLayoutId("zy_layout_progress"), null);
		// The id 1001201 links the text's RIGHT_OF rule below to this view, so both values must
		// stay equal.
		progressView.setId(1001201);
		params = new RelativeLayout.LayoutParams(progressWidth, progressWidth);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.leftMargin = UtilDPI.getInt(context, 20);
		progressView.setLayoutParams(params);
		progressContainer.addView(progressView);

		// 文案
		textView = new TextView(context);
		textView.setTextSize(UtilDPI.getTextSize(context, 20));
		textView.setTextColor(Color.WHITE);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// With ALIGN_PARENT_RIGHT and RIGHT_OF together, the text spans from the progress view to
		// the panel's right edge. Long messages are then cut with an ending ellipsis by the
		// single-line setting.
		params.addRule(RelativeLayout.RIGHT_OF, 1001201);
		textView.setLayoutParams(params);
		progressContainer.addView(textView);
	}

	public final void setText(String text) {
		// Null or empty text is ignored and the previous message stays. Otherwise four spaces pad
		// each side, e.g. "Loading" becomes "    Loading    ".
		if (!TextUtils.isEmpty(text)) {
			textView.setText("    " + text + "    ");
		}
	}

}
