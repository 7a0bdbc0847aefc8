/*
 * Shows the screen after a visitor login: one button opens the bind URL given at construction in
 * SDKActivity's common web view, and the other tells the caller through OnJoinGameListener to
 * enter the game.
 */
package com.zy.game.sdk.view.user;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.util.data.SdkPosition;

/**
 * 游客登录界面
 *
 */
public class VisitorLoginView extends FrameLayout implements View.OnClickListener {
    
    private Button bindButton;
    private Button joinGameButton;
    
    private Activity activity;
    private OnJoinGameListener joinGameListener;
    /**
     * The bind-page address from the caller, passed unchanged as the web view URL extra.
     */
    private String url;

    public interface OnJoinGameListener {
        public void onJoinGame();
    }

    public VisitorLoginView(Activity activity, String url, OnJoinGameListener joinGameListener) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.joinGameListener = joinGameListener;
        initViews();
    }

    private void initViews() {
        inflate(activity, UtilResources.getLayoutId("zy_login_visitor_view"), this);
        this.bindButton = findViewById(UtilResources.getId("btn_bindVisitorSubmit"));
        this.joinGameButton = findViewById(UtilResources.getId("btn_loginVisitorGameSuccessSubmit"));
        this.bindButton.setOnClickListener(this);
        this.joinGameButton.setOnClickListener(this);
        TextView bindPromptContent = findViewById(UtilResources.getId("tv_bindPromptContent"));
        // The prompt string resource is parsed with Html.fromHtml, so any markup in it is rendered
        // rather than shown as text.
        bindPromptContent.setText(Html.fromHtml(activity.getResources().getString(UtilResources.getStringId("zy_bind_phone_prompt"))));
    }

    @Override
    public void onClick(View v) {
        if (v == this.bindButton) {
            Intent intent = new Intent(activity, SDKActivity.class);
            intent.putExtra(SdkPosition.KEY_POSITION, SdkPosition.POSITION_COMMON_WEBVIEW);
            intent.putExtra("intent_key_web_view_url", url);
            activity.startActivity(intent);
        } else if (v == joinGameButton) {
            // Nothing else happens here; leaving this screen is up to the listener.
            joinGameListener.onJoinGame();
        }
    }

}
