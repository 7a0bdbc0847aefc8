/*
 * Robolectric tests of the login screen that SdkManager.login opens as a dialog in an SDKActivity.
 * Visitor, account and auto login each end in 210 with the server's sid once the bind tips dialog
 * is closed. The back key follows the screen in view, and a wrong password only shows a toast. The
 * ThirdPlatform login checks the sid and reports one user per login call. Helpers open the screen,
 * move to the visitor screen, close the tips and compare the saved login state with the answer.
 */
package com.zy.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.gztfgame.sdk.callback.TFHttpCallBack;
import com.gztfgame.sdk.model.TFAppInfo;
import com.lormetra.platform.ThirdPlatform;
import com.zy.game.common.code.impl.TempCipher;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.data.LoginDataContainer;
import com.zy.game.sdk.data.LoginHistoryService;
import com.zy.game.sdk.data.bean.LoginHistory;
import com.zy.game.sdk.util.UserCookies;
import com.zy.game.sdk.util.Utils;
import com.zy.game.sdk.view.user.BindTipsDialog;
import com.zy.game.sdk.widget.floating.FloatingView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestBase {
    /**
     * Login listener shared by the tests that open the screen through openLogin.
     */
    private final Recorder login = new Recorder();
    /**
     * The SDKActivity holding the current login dialog. openedLogin sets it, and it is used to
     * find pages started from that activity.
     */
    private SDKActivity screen;

    @Test
    public void visitorLoginGives210WithTheServerToken() throws Exception {
        initSdk();
        Dialog dialog = openLogin(login);
        showVisitor(dialog);
        String prompt = text(dialog, "tv_bindPromptContent");
        // The prompt is rendered text, so raw tags such as <b> must not appear.
        assertTrue(prompt.contains("绑定手机") && !prompt.contains("<b>"));
        back(dialog);// 登录中：返回键无效
        assertNotNull(find(dialog, "btn_loginVisitorGameSuccessSubmit"));
        // The bind button opens the bind-phone page from the login activity while the dialog
        // stays, so the success button can still be clicked.
        find(dialog, "btn_bindVisitorSubmit").performClick();
        assertEquals(base() + "/page/bind_phone", pageUrl(startNext(screen)));
        find(dialog, "btn_loginVisitorGameSuccessSubmit").performClick();
        assertLoggedIn(closeTipsAndAwait(login));
    }

    @Test
    public void accountLoginFillsSavedLoginsAndPicksFromTheList() throws Exception {
        initSdk();
        // Two visitor logins leave two saved accounts, and the newer one is filled in first.
        String older = visitorAccount();
        String newer = visitorAccount();
        // Clearing the current user keeps the history, and the screen opens on the choose screen
        // instead of counting down to auto login.
        UserCookies.getInstance(activity).clearUserInfo();
        Dialog dialog = openLogin(login);
        find(dialog, "tv_loginUser").performClick();
        EditText user = find(dialog, "edt_loginUserUsername");
        // The account field is filled later from history, so the test waits for it.
        waitFor(() -> newer.equals(user.getText().toString()));
        find(dialog, "zy_selectName").performClick();
        ListView list = find(latestDialog(), "zy_account");
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the newest login, and deleting it removes it from the database as well as from
        // the list.
        find(list.getAdapter().getView(0, null, list), "zy_delete").performClick();// 删除最新的一条
        assertEquals(1, list.getAdapter().getCount());
        List<LoginHistory> left = new LoginHistoryService(activity).getAll();
        assertEquals(1, left.size());
        assertEquals(older, left.get(0).getAccount());
        list.performItemClick(null, 0, 0);
        // Picking the remaining row fills the field with the older account.
        waitFor(() -> older.equals(user.getText().toString()));
        find(dialog, "zy_forgetPassword").performClick();
        assertEquals(base() + "/page/forgot_pwd", pageUrl(startNext(screen)));
        find(dialog, "btn_loginUserSubmit").performClick();
        JSONObject text = closeTipsAndAwait(login);
        assertEquals(older, text.getString("account"));
        assertLoggedIn(text);
    }

    @Test
    public void autoLoginCountsDownAndLogsInWithTheSavedAccount() throws Exception {
        initSdk();
        String account = visitorAccount();
        Dialog dialog = openLogin(login);
        assertTrue(text(dialog, "tv_loginAccount").contains(account));
        // Two seconds is shorter than the auto-login countdown, so no other dialog has opened yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(dialog, latestDialog());// 未开始登录
        JSONObject text = closeTipsAndAwait(login);
        assertEquals(account, text.getString("account"));
        assertLoggedIn(text);
    }

    @Test
    public void backKeyFollowsTheLoginScreensAndSwitchingStopsAutoLogin() throws Exception {
        initSdk();
        visitorAccount();
        Dialog dialog = openLogin(login);
        back(dialog);// 自动登录：返回键无效
        assertTrue(dialog.isShowing());
        // Switching account stops the countdown: 4 s later the same dialog is still the newest and
        // the choose screen is shown.
        find(dialog, "tv_switchAccount").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertSame(dialog, latestDialog());// 倒计时已停止
        assertNotNull(find(dialog, "tv_loginRegister"));
        find(dialog, "tv_loginUser").performClick();
        back(dialog);// 子界面：回到选择界面
        assertNull(find(dialog, "edt_loginUserUsername"));
        assertNotNull(find(dialog, "tv_loginRegister"));
        back(dialog);// 选择界面：关闭
        // Closing from the choose screen gives 212 to the listener and dismisses the dialog.
        login.await(212);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thirdPlatformLoginChecksTheSidOnceAndShowsTheFloatingButton() throws Exception {
        initSdk();
        List<JSONObject> users = new ArrayList<>();
        ThirdPlatform.setCallBack(new TFHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                users.add(result);
            }

            @Override
            public void onFailure(JSONObject result) {
                users.add(result);
            }
        });
        ThirdPlatform.getInstance().login(new JSONObject(), null);
        // The platform login starts the SDK's login activity from the game activity.
        screen = startNext(activity);
        Dialog dialog = latestDialog();
        showVisitor(dialog);
        find(dialog, "btn_bindVisitorSubmit").performClick();
        // Opening the bind page keeps that web activity, whose JavaScript bridge is used below to
        // switch account.
        SDKActivity web = startNext(screen);
        find(dialog, "btn_loginVisitorGameSuccessSubmit").performClick();
        closeTips();
        // The platform result arrives later, after the sid check finishes.
        waitFor(() -> !users.isEmpty());
        JSONObject user = users.get(0);
        assertEquals("2", user.getString("type"));
        // The token sent to the platform callback matches the one stored in TFAppInfo.token.
        assertTrue(user.getString("token").length() > 0 && user.getString("token").equals(TFAppInfo.token));
        assertTrue(user.getString("nick_name").length() > 0 && user.getString("time").length() > 0);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof FloatingView));
        // 网页切换账号后再次登录：同一次 login 的第二个 210 只记日志
        Object js = shadowOf((WebView) content(web)).getJavascriptInterface("appAndroidJS");
        // changeAccount is called by reflection as page script would call it, and it opens a new
        // login screen from the web activity.
        Method change = js.getClass().getMethod("changeAccount");
        change.setAccessible(true);
        change.invoke(js);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = openedLogin(web);
        showVisitor(dialog);
        find(dialog, "btn_loginVisitorGameSuccessSubmit").performClick();
        closeTips();
        waitFor(() -> ShadowLog.getLogsForTag("TFSDK").stream().anyMatch(l -> l.msg.equals("切换账号成功")));
        // The second 210 of the same login call is only logged, so the callback still holds a
        // single user.
        assertEquals(1, users.size());
        // 新的 login：登录文本里没有 sid 时校验失败，失败也回调给游戏
        ThirdPlatform.getInstance().login(new JSONObject(), null);
        // Passing 210 with an empty object straight to the listener skips the screen and runs the
        // sid check on text with no sid.
        SdkManager.defaultSDK().getOnLoginListener().callBack(210, "{}");
        assertEquals("token为空", users.get(1).getString("msg"));
    }

    @Test
    public void wrongPasswordsAreRefusedWithTheServersMessage() throws Exception {
        initSdk();
        visitorAccount();
        // 保存的密码已失效：自动登录失败，提示后转到账号登录
        UserCookies.getInstance(activity).pwdChange(new TempCipher().encrypt("stale-pwd", Utils.getInstance().getDeviceId(activity)));
        Dialog dialog = openLogin(login);
        // Auto login fails with the server's message and falls back to the account screen with the
        // password field filled.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        EditText password = find(dialog, "edt_loginUserPassword");
        waitFor(() -> password.getText().length() > 0);
        password.setText("wrong-pwd");
        find(dialog, "btn_loginUserSubmit").performClick();
        // The second toast comes from the typed wrong password. The dialog stays on the account
        // screen and the listener gets no code.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing() && find(dialog, "btn_loginUserSubmit").isShown());
        assertTrue(login.codes.isEmpty());
    }

    /** Logs a new visitor in from the choose screen (logging out first) and gives its account. */
    private String visitorAccount() throws Exception {
        UserCookies.getInstance(activity).clearUserInfo();
        return visitorLogin().getString("account");
    }

    private Dialog openLogin(Recorder recorder) throws Exception {
        SdkManager.defaultSDK().login(activity, recorder);
        // login starts an activity, and the login dialog is the newest dialog in it.
        return openedLogin(activity);
    }

    private Dialog openedLogin(Activity from) {
        screen = startNext(from);
        return latestDialog();
    }

    private static void showVisitor(Dialog dialog) throws Exception {
        find(dialog, "tv_loginRegister").performClick();
        // The visitor account comes from a request, so the success button appears later.
        waitFor(() -> find(dialog, "btn_loginVisitorGameSuccessSubmit") != null);
    }

    /** The stand-in's accounts have no phone: the bind tips show first and are closed. */
    private static void closeTips() throws Exception {
        waitFor(() -> latestDialog() instanceof BindTipsDialog && latestDialog().isShowing());
        find(latestDialog(), "iv_close").performClick();
    }

    private static JSONObject closeTipsAndAwait(Recorder recorder) throws Exception {
        closeTips();
        // The 210 message is the login answer as JSON text.
        return new JSONObject(recorder.await(210));
    }

    private void assertLoggedIn(JSONObject text) throws Exception {
        String account = text.getString("account");
        // The sid given to the game equals the token the SDK keeps for later calls.
        assertEquals(LoginDataContainer.getInstance().getUserToken(), text.getString("sid"));
        assertTrue(text.getString("sid").length() > 0);
        assertTrue(UserCookies.getInstance(activity).isLogin());
        assertEquals(account, UserCookies.getInstance(activity).getAccount());
        // Entry 0 of the history is the most recent login.
        assertEquals(account, new LoginHistoryService(activity).getAll().get(0).getAccount());
        assertEquals(base() + "/page/pay", LoginDataContainer.getInstance().getPayWebViewUrl());
        // The login answer gives two floating menu items, the same two that FloatingMenuTest
        // opens.
        assertEquals(2, LoginDataContainer.getInstance().getFloatingItemList().size());
    }

    private static void back(Dialog dialog) {
        // Only ACTION_DOWN is sent, and the idle then runs the UI changes it posts.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View content(SDKActivity page) {
        // The page's root view is the first child of the content frame, and on web pages it is a
        // WebView.
        return ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String pageUrl(SDKActivity page) {
        return shadowOf((WebView) content(page)).getLastLoadedUrl();
    }

    private static String base() {
        return System.getProperty("zy.sdk.url");
    }
}
