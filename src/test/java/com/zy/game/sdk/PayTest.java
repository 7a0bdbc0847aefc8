/*
 * Drives the SDK's payment flow under Robolectric. A pay call with price 0 opens an amount dialog,
 * and a positive price goes straight to a signed pay page in an SDKActivity. The page's
 * appAndroidJS bridge methods (paySuccess, payCancel, androidAliPay) are invoked through js(...),
 * and the shared Recorder collects the resulting codes: 223 paid, 221 cancelled, 222 refused. The
 * SDK drops pay calls made within 3 seconds of the last one, and its clock follows Robolectric's,
 * so tests advance the main looper with idle/waitFor between calls. ThirdPlatform.pay is covered
 * too; it turns a fee in hundredths into a yuan amount.
 */
package com.zy.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.gztfgame.sdk.model.TFAppInfo;
import com.gztfgame.sdk.model.TFPayInfo;
import com.lormetra.platform.ThirdPlatform;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.util.SdkUrl;
import com.zy.game.sdk.util.Utils;
import com.zy.game.sdk.view.CommonWebView;
import com.zy.game.sdk.view.pay.PayWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// SDK 的 System.currentTimeMillis 走 Robolectric 的时钟（随 waitFor/idleFor 前进），3 秒支付间隔才可测
@Config(instrumentedPackages = "com.zy.game.sdk")
public class PayTest extends SdkTestBase {
    /**
     * One listener for every pay call in a test; codes and msgs grow in call order, so assertions
     * index them by call number, e.g. msgs.get(1) is the second refusal.
     */
    private final Recorder payListener = new Recorder();

    @Test
    public void payPageLoadsTheSignedPayUrlAndPaySuccessGives223() throws Exception {
        // The sid of the visitor login, expected back as userToken in the signed URL.
        String token = initAndLogin();
        pay(6f);
        SDKActivity screen = startNext(activity);
        PayWebView page = payPage(screen);

        // Rebuilds the parameter map the SDK must sign; time is the Robolectric clock in seconds,
        // and orderMoney "6.0" is String.valueOf(6f).
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", APP_ID);
        params.put("channel", SdkManager.getChannel());
        params.put("deviceId", Utils.getInstance().getDeviceId(activity));
        params.put("sdkVersion", SdkManager.SDK_VERSION_NAME);
        params.put("time", String.valueOf(ShadowSystem.currentTimeMillis() / 1000));
        params.put("userToken", token);
        params.put("serverId", "s1");
        params.put("orderMoney", "6.0");
        params.put("roleId", "r1");
        params.put("roleName", "勇者");
        params.put("product", "60元宝");
        params.put("extInfo", "ext-1");
        // Exact match on the whole URL, so any change to a parameter name, value or the sign key
        // breaks it.
        assertEquals(System.getProperty("zy.sdk.url") + "/page/pay?" + SdkUrl.genParamsStr(params, "YOUR_PAY_SIGN_KEY"),
                shadowOf(page).getLastLoadedUrl());

        // The page reports the order id; it comes back as the 223 message and the pay screen
        // closes.
        js(page, "paySuccess", "order-1");
        assertEquals("order-1", payListener.await(223));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thirdPlatformPayOrdersThenPaysInYuanWithTheBillInExtInfo() throws Exception {
        initAndLogin();
        // CP_APPID is static, so it is reset right after pay() to keep it out of other tests.
        TFAppInfo.CP_APPID = "cp9";
        TFPayInfo info = TFPayInfo.getInstance();
        // 650 becomes 6.5 in KEY_MONEY, i.e. 650 / 100.
        info.setTotal_fee("650");
        info.setProductName("65元宝");
        info.setServer_id("s2");
        info.setRole_id("r2");
        info.setRole_name("法师");
        info.setCp_trade_id("cp-order-1");
        ThirdPlatform.getInstance().pay();
        TFAppInfo.CP_APPID = null;

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(6.5f, intent.getFloatExtra("KEY_MONEY", 0), 0);
        // BILL_NO is filled in during pay() and must be non-empty for this extInfo to mean
        // anything.
        assertEquals("cp9_" + TFAppInfo.BILL_NO + "_2", intent.getStringExtra("KEY_EXTINFO"));
        assertTrue(TFAppInfo.BILL_NO.length() > 0);
        assertEquals("65元宝 s2 r2 法师", intent.getStringExtra("KEY_PRDUCTNAME") + " " + intent.getStringExtra("KEY_SERVERID")
                + " " + intent.getStringExtra("KEY_ROLEID") + " " + intent.getStringExtra("KEY_ROLENAME"));
    }

    @Test
    public void amountScreenRefusesBadAmountsAndPassesAGoodOneOn() throws Exception {
        initAndLogin();
        pay(0f);
        SDKActivity screen = startNext(activity);
        Dialog dialog = latestDialog();
        // Pairs of typed text and expected toast: "" and "." both count as empty, 0.004 is under
        // the 0.01 floor, and 10000 itself is refused.
        String[][] refused = {{"", "充值金额不能为空"}, {".", "充值金额不能为空"}, {"0.004", "充值金额最低不能小于0.01元"},
                {"10000", "最大充值金额不能超过一万元"}};
        for (String[] amount : refused) {
            // Cleared so each round reads only its own toast.
            ShadowToast.reset();
            ((EditText) find(dialog, "zy_user_enter_value")).setText(amount[0]);
            find(dialog, "zy_confirm_button").performClick();
            assertEquals(amount[0], amount[1], ShadowToast.getTextOfLatestToast());
            // No pay page may start for a refused amount.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }

        ((EditText) find(dialog, "zy_user_enter_value")).setText("12.345");
        find(dialog, "zy_confirm_button").performClick();
        SDKActivity next = startNext(screen);
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        String url = shadowOf(payPage(next)).getLastLoadedUrl();
        assertTrue(url, url.contains("orderMoney=12.34&") && url.contains("extInfo=ext-1&") && url.contains("roleId=r1&"));
        // A second passes with no callback: moving from the amount dialog to the pay page reports
        // nothing.
        idle(1000);
        assertTrue(payListener.codes.isEmpty());
    }

    @Test
    public void closingTheAmountScreenOrCancellingThePageGives221() throws Exception {
        initAndLogin();
        String cancelled = activity.getString(com.zy.game.common.util.UtilResources.getStringId("zy_pay_cancel"));
        pay(0f);
        SDKActivity screen = startNext(activity);
        // Closing the amount dialog gives 221 with the zy_pay_cancel string as message.
        find(latestDialog(), "zy_recharge_user_enger_exit").performClick();
        assertEquals(cancelled, payListener.await(221));
        assertTrue(screen.isFinishing());

        // Lets the 3-second pay interval pass so the next pay is not dropped.
        idle(3000);
        pay(6f);
        screen = startNext(activity);
        js(payPage(screen), "payCancel");
        // waitFor because the cancel callback may arrive after js has idled the looper.
        waitFor(() -> payListener.codes.size() == 2);
        assertEquals("[221, 221]", payListener.codes.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aliPayGoesThroughAlipayAndUnpaidIsNotPaid() throws Exception {
        initAndLogin();
        pay(6f);
        SDKActivity screen = startNext(activity);
        PayWebView page = payPage(screen);
        // The SDK appends sign and sign_type to the order info with the sign URL-encoded ("s+g" →
        // "s%2Bg"); PayTask logs what it got and the status 6001 it returned when none was set.
        js(page, "androidAliPay", "out_trade_no=A1", "s+g", "RSA2");
        waitFor(() -> !ShadowLog.getLogsForTag("PayTask").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PayTask").get(0).msg
                .endsWith("orderInfo=out_trade_no=A1&sign=s%2Bg&sign_type=RSA2 -> 6001"));
        idle(1000);
        // With status 6001 nothing is reported and the pay screen stays open.
        assertTrue(payListener.codes.isEmpty());
        assertFalse(screen.isFinishing());

        // With 9000 the same call yields 223 and finishes the screen.
        PayTask.setResultStatus("9000");
        js(page, "androidAliPay", "out_trade_no=A2", "s", "RSA2");
        payListener.await(223);
        assertTrue(screen.isFinishing());

        // 网页界面的三参数形式：未支付时页面收到 payFail(订单号)
        Intent web = new Intent(activity, SDKActivity.class).putExtra("KEY_POSITION", 4)
                .putExtra("intent_key_web_view_url", System.getProperty("zy.sdk.url") + "/page/user_center");
        SDKActivity webScreen = Robolectric.buildActivity(SDKActivity.class, web).setup().get();
        final CommonWebView webView = (CommonWebView) content(webScreen);
        PayTask.setResultStatus(null);
        // Three-argument form on a plain web screen: an unpaid result is sent to the page as
        // payFail with the third argument.
        js(webView, "androidAliPay", "元宝", "60元宝", "NO_7");
        // The result is delivered asynchronously as a javascript: URL load, hence the wait.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript"));
        assertEquals("javascript: payFail(\"NO_7\")", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void payRefuses222BeforeInitOfflineAndLoggedOutAndIgnoresASecondCallWithin3s() throws Exception {
        idle(3000);// 见 initAndLogin
        // Before initSDK the pay call is refused with 222.
        pay(6f);
        assertEquals(222, (int) payListener.codes.get(0));
        initSdk();

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        idle(3000);
        pay(6f);
        assertEquals("网络不可用", payListener.msgs.get(1));
        shadowOf(cm).setActiveNetworkInfo(online);

        idle(3000);
        pay(6f);
        assertEquals("玩家未登录", payListener.msgs.get(2));
        assertEquals("[222, 222, 222]", payListener.codes.toString());
        // None of the three refusals started a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        visitorLogin();
        idle(3000);
        pay(6f);
        startNext(activity);
        // Only 2.5 s after the last accepted pay: the call is ignored, with no screen and no
        // callback.
        idle(2500);
        pay(6f);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // 3 s in total have now passed, so this call goes through.
        idle(500);
        pay(6f);
        startNext(activity);
        // Still three codes: the ignored call produced none.
        assertEquals(3, payListener.codes.size());
    }

    private void pay(float price) throws Exception {
        pay(price, payListener);
    }

    /**
     * Returns the login sid that becomes userToken.
     */
    private String initAndLogin() throws Exception {
        idle(3000);// 时钟从 0 附近开始，而 lastPayTime 初值为 0
        initSdk();
        return visitorLogin().getString("sid");
    }

    private static PayWebView payPage(Activity screen) {
        return (PayWebView) content(screen);
    }

    /**
     * The SDK screen's page is the first child of android.R.id.content.
     */
    private static android.view.View content(Activity screen) {
        return ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Advances the main looper and its clock, running every task that falls due.
     */
    private static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
