/*
 * Builds the parameter map sent with each request. It holds the app id, channel, device id, SDK
 * version, a timestamp in seconds and, after login, the user token, with the caller's values
 * merged in last.
 */
package com.zy.game.sdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.ZySdkSetting;
import com.zy.game.sdk.data.LoginDataContainer;
import com.zy.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 组装请求公共参数
 */
public class NewFetchSdkUrlParams {

    private Context context;

    public NewFetchSdkUrlParams(Context context) {
        this.context = context;
    }

    /**
     * 公共参数 + extra（可为null），返回新的可修改Map
     */
    public Map<String, String> fetchParams(Map<String, String> extra) {
        Map<String, String> params = new HashMap<String, String>();
        ZySdkSetting setting = SdkManager.defaultSDK().getLiulianSdkSetting();
        // appId is left out entirely when no setting is available yet.
        if (setting != null) {
            params.put("appId", nonNull(setting.getAppid()));
        }
        params.put("channel", nonNull(SdkManager.getChannel()));
        params.put("deviceId", Utils.getInstance().getDeviceId(context));
        params.put("sdkVersion", SdkManager.SDK_VERSION_NAME);
        // Seconds, not milliseconds: 1234567 ms becomes "1234".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // 登录后带上用户token
        String userToken = LoginDataContainer.getInstance().getUserToken();
        if (!TextUtils.isEmpty(userToken)) {
            params.put("userToken", userToken);
        }
        if (extra != null) {
            // Merged after the common keys, so an extra entry with the same key, such as
            // "channel", replaces the common value.
            params.putAll(extra);
        }
        return params;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
