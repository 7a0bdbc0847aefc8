/*
 * Drives the login dialog shown in an SDKActivity: phone registration with its verification-code
 * countdown, user-name registration followed by the bind-phone tips, the bulletin shown before
 * login, input checks that raise toasts, and the 211/212 codes. openLogin calls login, starts the
 * screen from the intent the game activity recorded, and returns the newest dialog. click and type
 * find views by resource name. The login Recorder collects callbacks, where 210 carries a JSON
 * text with account and sid, and server hands out the phone codes it issued.
 */
package com.zy.game.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.bulletin.BulletinDialog;
import com.zy.game.sdk.data.LoginDataContainer;
import com.zy.game.sdk.data.LoginHistoryService;
import com.zy.game.sdk.util.UserCookies;
import com.zy.game.sdk.view.user.BindTipsDialog;
import com.zy.game.sdk.view.user.LoginMainDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone and user-name registration, and what surrounds a login (bulletin, bind tips, 211/212). */
public class RegisterTest extends SdkTestBase {
    private static final String PHONE = "13800138000";

    private final Recorder login = new Recorder();
    /**
     * Set by openLogin so tests can check the screen finishes.
     */
    private SDKActivity screen;

    @Test
    public void phoneRegistrationCountsDownThenLogsInWithoutBindTips() throws Exception {
        initSdk();
        Dialog dialog = openLogin();
        click(dialog, "tv_loginPhone");
        type(dialog, "edt_loginPhone", PHONE);
        final Button resend = find(dialog, "btn_phoneResendVerify");
        resend.performClick();
        // The countdown starts at 59 s once the code request returns, so it is awaited; 58 s later
        // 1 s remains, and one more second resets the button text.
        waitFor(() -> "59秒后重试".equals(resend.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals("1秒后重试", resend.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", resend.getText().toString());

        // The server keeps the code it issued for the number, so the test types the real one.
        type(dialog, "edt_loginPhoneVerify", server.getPhoneCode(PHONE));
        type(dialog, "edt_loginPhonePassword", "secret1");
        click(dialog, "btn_loginPhone");
        // The 210 message is JSON whose sid equals the token kept in LoginDataContainer.
        JSONObject text = new JSONObject(login.await(210));
        assertEquals(PHONE, text.getString("account"));
        assertEquals(LoginDataContainer.getInstance().getUserToken(), text.getString("sid"));
        assertLoggedIn(PHONE);
        // A phone account never gets the bind tips.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof BindTipsDialog);
        }
    }

    @Test
    public void userNameRegistrationShowsTheBindTipsFirst() throws Exception {
        initSdk();
        // A user-name account gets the bind tips first, and no 210 is reported while they show.
        Dialog tips = registerUserName(openLogin(), "player01");
        assertEquals("为了账号安全，请绑定手机", text(tips, "tv_bindTips"));
        assertTrue(login.codes.isEmpty());

        click(tips, "btn_bindSub");
        // The bind button opens the bind_phone web page at KEY_POSITION 4 while the tips stay up,
        // so they are closed after it.
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(4, web.getIntExtra("KEY_POSITION", 0));
        assertEquals(System.getProperty("zy.sdk.url") + "/page/bind_phone", web.getStringExtra("intent_key_web_view_url"));

        click(tips, "iv_close");
        assertEquals("player01", new JSONObject(login.await(210)).getString("account"));
        assertLoggedIn("player01");
    }

    @Test
    public void notShowAgainSkipsTheBindTipsOnTheNextLogin() throws Exception {
        initSdk();
        Dialog tips = registerUserName(openLogin(), "player02");
        // Ticks the do-not-show-again box before closing.
        click(tips, "cb_prompt");
        click(tips, "iv_close");
        login.await(210);
        // Cleared because await matches any earlier 210 at once.
        login.codes.clear();
        // Only dialogs shown after this count are checked for bind tips.
        int before = ShadowDialog.getShownDialogs().size();

        openLogin();// 已登录：自动登录 3 秒后用保存的账号登录
        login.await(210);
        for (Dialog shown : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            assertFalse(shown instanceof BindTipsDialog);
        }
        assertLoggedIn("player02");
    }

    @Test
    public void bulletinShowsBeforeTheLoginScreen() throws Exception {
        String page = System.getProperty("zy.sdk.url") + "/page/bulletin";
        // The bulletin address comes back from init, so it must be set before initSdk.
        server.setBulletinUrl(page);
        initSdk();
        SdkManager.defaultSDK().login(activity, login);
        Dialog bulletin = latestDialog();
        assertTrue(bulletin instanceof BulletinDialog && bulletin.isShowing());
        assertEquals(page, shadowOf((WebView) find(bulletin, "wv_bulletinContent")).getLastLoadedUrl());
        // No login screen starts while the bulletin is up.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Closing the bulletin is what starts the login screen.
        click(bulletin, "view_closeHotSpot");
        assertFalse(bulletin.isShowing());
        startNext(activity);
        assertTrue(latestDialog() instanceof LoginMainDialog);
    }

    @Test
    public void badInputIsRefusedWithAToastBeforeAnyRequest() throws Exception {
        initSdk();
        Dialog dialog = openLogin();
        int before = ShadowDialog.getShownDialogs().size();
        click(dialog, "tv_loginPhone");
        type(dialog, "edt_loginPhone", "1380013800");
        click(dialog, "btn_phoneResendVerify");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(dialog, "edt_loginPhone", PHONE);
        // Two digits are refused; the code must be 4 to 6 digits.
        type(dialog, "edt_loginPhoneVerify", "12");
        type(dialog, "edt_loginPhonePassword", "secret1");
        click(dialog, "btn_loginPhone");
        assertEquals("请输入4-6位数字验证码", ShadowToast.getTextOfLatestToast());
        type(dialog, "edt_loginPhoneVerify", "123456");
        // Five characters are refused; passwords must be 6 to 20.
        type(dialog, "edt_loginPhonePassword", "12345");
        click(dialog, "btn_loginPhone");
        assertEquals("密码长度为6-20位", ShadowToast.getTextOfLatestToast());

        click(dialog, "txt_user_name_register");
        fillUserName(dialog, "player03", "secret2");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // 每个请求前都会弹出等待框：没有新弹框即没有请求
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before, ShadowDialog.getShownDialogs().size());
        // The server issued no code for the refused number.
        assertNull(server.getPhoneCode("1380013800"));
        assertTrue(login.codes.isEmpty());
    }

    @Test
    public void loginBeforeInitGives211AndClosingTheLoginGives212() throws Exception {
        // Before init, login answers 211 at once and starts no screen.
        SdkManager.defaultSDK().login(activity, login);
        assertEquals("[211]", login.codes.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        initSdk();
        Dialog dialog = openLogin();
        // Back on the login dialog gives 212, closes dialog and screen, and leaves no one logged
        // in.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.await(212);
        assertEquals("[211, 212]", login.codes.toString());
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        assertFalse(UserCookies.getInstance(activity).isLogin());
    }

    private Dialog openLogin() throws Exception {
        SdkManager.defaultSDK().login(activity, login);
        screen = startNext(activity);
        return latestDialog();
    }

    /** Phone screen → 用户名注册, registers and waits for the bind tips that a phoneless account gets. */
    private Dialog registerUserName(Dialog dialog, String name) throws Exception {
        click(dialog, "tv_loginPhone");
        click(dialog, "txt_user_name_register");
        fillUserName(dialog, name, "secret1");
        // Registration answers asynchronously, so the bind tips are awaited.
        waitFor(() -> latestDialog() instanceof BindTipsDialog);
        return latestDialog();
    }

    /**
     * The password is always secret1; passing another rePassword produces the mismatch case.
     */
    private static void fillUserName(Dialog dialog, String name, String rePassword) {
        type(dialog, "edt_registerUserName", name);
        type(dialog, "edt_registerUserPassword", "secret1");
        type(dialog, "edt_registerUserRePassword", rePassword);
        click(dialog, "btn_registerUserName");
    }

    /**
     * The newest login-history entry, at index 0, must be this account as well.
     */
    private void assertLoggedIn(String account) {
        assertTrue(UserCookies.getInstance(activity).isLogin());
        assertEquals(account, UserCookies.getInstance(activity).getAccount());
        assertEquals(account, new LoginHistoryService(activity).getAll().get(0).getAccount());
    }

    private static void click(Dialog dialog, String id) {
        find(dialog, id).performClick();
    }

    private static void type(Dialog dialog, String id, String value) {
        ((EditText) find(dialog, id)).setText(value);
    }
}
