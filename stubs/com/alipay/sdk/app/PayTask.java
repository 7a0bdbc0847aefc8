// 代替支付宝 SDK 的 PayTask（计费服务，外部代码）：没有支付服务，默认总是答复未支付 6001
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "6001";
    private static volatile String resultStatus = UNPAID;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 仅供测试：之后的支付答复此状态（如 "9000"）；null 恢复为未支付
     */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? UNPAID : status;
    }

    /**
     * Unlike Alipay's SDK, which pays through Alipay, this stub contacts nothing and returns the
     * preset status at once, 6001 by default.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        String status = resultStatus;
        String memo;
        if (orderInfo == null || orderInfo.length() == 0) {
            status = "4000";
            memo = "订单信息为空";
        } else if ("9000".equals(status)) {
            memo = "支付成功(stand-in)";
        } else {
            memo = "支付未完成(stand-in: no payment service)";
        }
        result.put("resultStatus", status);
        result.put("memo", memo);
        result.put("result", "");
        Log.i("PayTask", "payV2 activity=" + (activity == null ? null : activity.getClass().getSimpleName())
                + " orderInfo=" + orderInfo + " -> " + status);
        return result;
    }
}
