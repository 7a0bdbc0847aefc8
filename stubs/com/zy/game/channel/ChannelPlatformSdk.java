// 代替渠道的平台 SDK（外部代码）：AutoSdkPlugin 反射创建；只记日志、退出确认框与生命周期转发
package com.zy.game.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.zy.game.sdk.SDKCallBackListener;
import com.zy.game.sdk.ZySdkSetting;
import com.zy.game.sdk.data.bean.GameRoleInfo;
import com.zy.game.sdk.platform.IPlatformLifecycle;
import com.zy.game.sdk.platform.IPlatformSdk;

public class ChannelPlatformSdk implements IPlatformSdk {
    private static final String TAG = "ChannelPlatformSdk";

    private SDKCallBackListener onLogoutListener;
    private final Lifecycle lifecycle = new Lifecycle();

    public ChannelPlatformSdk() {
    }

    @Override
    public String getPlatformName() {
        return "stubchannel";
    }

    @Override
    public void setOnLogoutListener(SDKCallBackListener listener) {
        Log.i(TAG, "setOnLogoutListener");
        this.onLogoutListener = listener;
    }

    @Override
    public void onLiuLianInitComplete(Activity activity, ZySdkSetting setting) {
        Log.i(TAG, "onLiuLianInitComplete appid=" + (setting == null ? null : setting.getAppid()));
    }

    @Override
    public void commitGameRole(GameRoleInfo roleInfo, SDKCallBackListener listener) {
        Log.i(TAG, "commitGameRole roleId=" + roleInfo.getRoleId() + " roleName=" + roleInfo.getRoleName()
                + " roleLevel=" + roleInfo.getRoleLevel() + " serverId=" + roleInfo.getServerId());
        if (listener != null) {
            listener.callBack(231, "角色信息上报成功 roleId=" + roleInfo.getRoleId());
        }
    }

    @Override
    public void showFloatView(Activity activity) {
        Log.i(TAG, "showFloatView");
    }

    @Override
    public void closeFloatView(Activity activity) {
        Log.i(TAG, "closeFloatView");
    }

    @Override
    public void exitGame(Activity activity, final SDKCallBackListener listener) {
        Log.i(TAG, "exitGame");
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.callBack(241, "退出游戏");
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * 渠道生命周期；onStart 不在接口里，SdkManager 通过反射调用，所以类与方法都须 public
     */
    public static class Lifecycle implements IPlatformLifecycle {

        public void onStart(Activity activity) {
            Log.i(TAG, "onStart");
        }

        @Override
        public void onPause(Activity activity) {
            Log.i(TAG, "onPause");
        }

        @Override
        public void onResume(Activity activity) {
            Log.i(TAG, "onResume");
        }

        @Override
        public void onRestart(Activity activity) {
            Log.i(TAG, "onRestart");
        }

        @Override
        public void onStop(Activity activity) {
            Log.i(TAG, "onStop");
        }

        @Override
        public void onDestroy(Activity activity) {
            Log.i(TAG, "onDestroy");
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
            Log.i(TAG, "onNewIntent");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        }
    }
}
