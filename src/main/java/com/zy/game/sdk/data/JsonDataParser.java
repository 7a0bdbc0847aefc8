/*
 * Turns the init response text into a UserInitRes, or returns null when the text is null or is not
 * a JSON object. When a key is absent, integer fields fall back to 0 and string fields to "", so a
 * successful parse holds no null strings.
 */
package com.zy.game.sdk.data;

import com.zy.game.sdk.data.bean.UserInitRes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回数据解析
 */
public class JsonDataParser {

    /**
     * 解析初始化接口返回，JSON错误时返回null
     */
    public static UserInitRes userInitInfoParser(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            UserInitRes res = new UserInitRes();
            // optInt gives 0 for a missing or non-numeric status, and isSuccess then reports
            // false.
            res.setStatus(object.optInt("status"));
            res.setMsg(getString(object, "msg"));
            res.setFloatingMode(object.optInt("floatingMode"));
            res.setSplash_p(getString(object, "splash_p"));
            res.setSplash_h(getString(object, "splash_h"));
            res.setBulletinUrl(getString(object, "bulletinUrl"));
            res.setSdkTitle(getString(object, "sdkTitle"));
            res.setLoginFbTips(getString(object, "loginFbTips"));
            res.setForgotPwdUrl(getString(object, "forgotPwdUrl"));
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 缺少或为null时返回""
    private static String getString(JSONObject object, String key) {
        // isNull is true both for an absent key and for an explicit JSON null.
        return object.isNull(key) ? "" : object.optString(key, "");
    }
}
