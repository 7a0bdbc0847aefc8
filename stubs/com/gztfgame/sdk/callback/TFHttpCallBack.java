// 代替聚合 SDK（外部代码）的回调接口 TFHttpCallBack
package com.gztfgame.sdk.callback;

import org.json.JSONObject;

public interface TFHttpCallBack {
    void onSuccess(JSONObject result);

    void onFailure(JSONObject result);
}
