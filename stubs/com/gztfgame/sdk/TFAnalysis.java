// 代替聚合 SDK（外部代码）的数据统计 TFAnalysis：只记日志
package com.gztfgame.sdk;

import android.app.Activity;
import android.util.Log;

import com.gztfgame.sdk.model.TFAppInfo;

public class TFAnalysis {

    // 登录统计
    public static void analysidLogin(Activity activity) {
        Log.i("TFAnalysis", "analysidLogin activity=" + (activity == null ? "null" : activity.getClass().getName())
                + " app_id=" + TFAppInfo.CP_APPID + " token=" + TFAppInfo.token);
    }
}
