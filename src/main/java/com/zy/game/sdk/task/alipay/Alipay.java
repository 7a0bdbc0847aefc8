/*
 * Builds an Alipay order string from the caller's three values and runs PayTask.payV2 on a new
 * background thread. The outcome is then posted back to the main thread as a
 * PayPlatformCallBackListener state and message.
 */
package com.zy.game.sdk.task.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.zy.game.sdk.task.PayPlatformCallBackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 支付宝支付
 */
public class Alipay {

    private static final int TYPE_GOODS = 1;

    private Activity activity;

    public Alipay(Activity activity) {
        this.activity = activity;
    }

    /**
     * type 1: 商品名称、商品描述、订单号；type 2: 订单信息、签名、签名类型。
     * 结果在主线程回调：1 支付成功（9000），2 其他
     */
    public void doAlipay(String titleOrOrderInfo, String messageOrSign, String orderNoOrSignType, int type, final PayPlatformCallBackListener listener) {
        final String orderText;
        if (type == TYPE_GOODS) {
            // Example: title "A B", body "x" and order number "7" give
            // "subject=A+B&body=x&out_trade_no=7". Every value is URL encoded, and null becomes
            // "".
            orderText = "subject=" + encode(titleOrOrderInfo) + "&body=" + encode(messageOrSign) + "&out_trade_no=" + encode(orderNoOrSignType);
        } else {
            // Any type other than 1 lands here. The order info is used as given, only the
            // signature is URL encoded, and the sign type is appended raw.
            orderText = titleOrOrderInfo + "&sign=" + encode(messageOrSign) + "&sign_type=" + orderNoOrSignType;
        }

        // 支付宝支付需在子线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = null;
                try {
                    // An exception leaves result null, which is reported as state 2 with an empty
                    // message.
                    result = new PayTask(activity).payV2(orderText, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int state;
                final String message;
                // Only resultStatus "9000" counts as success. Every other status, including a
                // missing one, gives state 2 with the memo text.
                if (result != null && "9000".equals(result.get("resultStatus"))) {
                    state = 1;
                    message = nonNull(result.get("result"));
                } else {
                    state = 2;
                    message = result == null ? "" : nonNull(result.get("memo"));
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // listener is called without a null check, so callers must pass one.
                        listener.callBack(state, message);
                    }
                });
            }
        }).start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(nonNull(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
