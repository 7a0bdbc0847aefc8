// 代替聚合 SDK（外部代码）的设备工具 AndroidTools
package com.gztfgame.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class AndroidTools {

    // 系统版本号
    public static String getAndroidSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    // 安卓标识 ANDROID_ID
    public static String getAndroidID(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
