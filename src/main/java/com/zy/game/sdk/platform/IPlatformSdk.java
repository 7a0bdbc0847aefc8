/*
 * Contract each channel platform SDK implements. It names itself, completes setup after init,
 * receives role data, shows or hides its floating view, handles exit and logout through
 * SDKCallBackListener, and exposes its lifecycle handler.
 */
package com.zy.game.sdk.platform;

import android.app.Activity;

import com.zy.game.sdk.SDKCallBackListener;
import com.zy.game.sdk.ZySdkSetting;
import com.zy.game.sdk.data.bean.GameRoleInfo;

/**
 * 渠道平台SDK接口
 */
public interface IPlatformSdk {

    String getPlatformName();

    void setOnLogoutListener(SDKCallBackListener listener);

    void onLiuLianInitComplete(Activity activity, ZySdkSetting setting);

    void commitGameRole(GameRoleInfo gameRoleInfo, SDKCallBackListener listener);

    void showFloatView(Activity activity);

    void closeFloatView(Activity activity);

    void exitGame(Activity activity, SDKCallBackListener listener);

    IPlatformLifecycle getLifecycle();
}
