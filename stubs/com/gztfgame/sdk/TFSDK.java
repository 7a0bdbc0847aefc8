// 代替聚合 SDK（外部代码）的入口 TFSDK：宿主设置游戏 Activity；下单时由输入算出订单号
package com.gztfgame.sdk;

import android.app.Activity;
import android.util.Log;

import com.gztfgame.sdk.callback.TFHttpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class TFSDK {
    private static final String TAG = "TFSDK";
    private static TFSDK instance;

    private Activity context;
    private int orderCount;// 本进程已下单数

    private TFSDK() {
    }

    public static synchronized TFSDK getInstance() {
        if (instance == null) {
            instance = new TFSDK();
        }
        return instance;
    }

    // 宿主设置游戏 Activity
    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    /**
     * 聚合平台下单：成功时 {"msg": 订单号}，缺少 app_id 或 order 时 {"msg": 原因}，在调用线程上回调
     */
    public void getPayOrder(Activity activity, JSONObject payInfo, TFHttpCallBack callBack) {
        String appId = payInfo == null ? "" : payInfo.optString("app_id");
        JSONObject order = payInfo == null ? null : payInfo.optJSONObject("order");
        if (order == null) {
            callBack.onFailure(answer("订单信息为空"));
            return;
        }
        if (appId.length() == 0) {
            callBack.onFailure(answer("app_id为空"));
            return;
        }
        long time = payInfo.optLong("time", System.currentTimeMillis() / 1000);
        int count;
        synchronized (this) {
            count = ++orderCount;
        }
        // 订单号：TF + 时间 + 序号 + (app_id, cp 订单号) 的散列
        int hash = (appId + "|" + order.optString("cp_trade_id") + "|" + count).hashCode();
        String billNo = "TF" + time + String.format("%04d", count % 10000) + String.format("%08x", hash);
        Log.i(TAG, "getPayOrder app_id=" + appId + " cp_trade_id=" + order.optString("cp_trade_id") + " -> " + billNo);
        callBack.onSuccess(answer(billNo));
    }

    private static JSONObject answer(String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
