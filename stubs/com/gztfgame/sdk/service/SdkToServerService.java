// 代替聚合 SDK（外部代码）的服务端校验 SdkToServerService：由 sid 算出聚合 token 与昵称
package com.gztfgame.sdk.service;

import android.app.Activity;
import android.util.Log;

import com.gztfgame.sdk.callback.TFHttpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SdkToServerService {

    /**
     * 登录二次校验：token（渠道 sid）不为空时 {"msg": {"token", "nick_name", "time"}}，否则 {"msg": "token为空"}
     */
    public static void ThirdLogin(Activity activity, JSONObject loginInfo, TFHttpCallBack callBack) {
        String sid = loginInfo == null ? "" : loginInfo.optString("token");
        JSONObject result = new JSONObject();
        try {
            if (sid.length() == 0) {
                result.put("msg", "token为空");
                callBack.onFailure(result);
                return;
            }
            JSONObject msg = new JSONObject();
            msg.put("token", "tf_" + digest(loginInfo.optString("app_id") + ":" + sid));
            msg.put("nick_name", "玩家" + digest(sid).substring(0, 6));
            msg.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            result.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("TFSDK", "ThirdLogin channelId=" + loginInfo.optString("channelId") + " -> " + result);
        callBack.onSuccess(result);
    }

    // 由文本算出的散列（基于 MD5 的名字 UUID，去掉连字符）
    private static String digest(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
