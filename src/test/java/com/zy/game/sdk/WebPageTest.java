/*
 * Exercises SDKActivity's web screen, opened with KEY_POSITION 4 and a URL extra, through the
 * appAndroidJS bridge called by js(...). It covers logout, password change, account switching,
 * going back, clipboard copy and exit, plus the WebViewClient's loading dialog and its handling of
 * a link no app can open. open builds a fresh screen each time and stores it and its WebView in
 * page and web, which the later steps use.
 */
package com.zy.game.sdk;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zy.game.common.code.impl.PasswordCipher;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.data.LoginHistoryService;
import com.zy.game.sdk.data.bean.LoginHistory;
import com.zy.game.sdk.util.UserCookies;
import com.zy.game.sdk.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends SdkTestBase {
    /**
     * Both fields are replaced by every open call.
     */
    private SDKActivity page;
    private WebView web;

    @Test
    public void pageLoadsItsUrlAndUserExitLogsOut() throws Exception {
        initSdk();
        Recorder logout = new Recorder();
        SdkManager.defaultSDK().setOnLogoutListener(logout);
        visitorLogin();
        String url = open("/page/user_center");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // userExit reports 215 to the logout listener, clears the login and finishes the screen.
        js(web, "userExit");
        assertEquals("[215]", logout.codes.toString());
        assertFalse(UserCookies.getInstance(activity).isLogin());
        assertTrue(page.isFinishing());
    }

    @Test
    public void onPwdChangeUpdatesTheSavedPasswordOfTheLoggedInAccountOnly() throws Exception {
        initSdk();
        visitorLogin();
        UserCookies cookies = UserCookies.getInstance(activity);
        String account = cookies.getAccount(), saved = cookies.getPwd();
        open("/page/user_center");
        // A change for another account leaves the saved password alone.
        js(web, "onPwdChange", "someone_else", "other123");
        assertEquals(saved, cookies.getPwd());
        js(web, "onPwdChange", account, "newpass123");
        // Saved passwords are encrypted with PasswordCipher keyed by the device id; both the
        // cookie and the newest history entry must hold the new one.
        String key = Utils.getInstance().getDeviceId(activity);
        assertEquals("newpass123", new PasswordCipher().decrypt(cookies.getPwd(), key));
        LoginHistory history = new LoginHistoryService(activity).getAll().get(0);
        assertEquals(account, history.getAccount());
        assertEquals("newpass123", new PasswordCipher().decrypt(history.getPassword(), key));
    }

    @Test
    public void changeAccountReopensLoginWithoutAutoLoginOrGives215() throws Exception {
        initSdk();
        visitorLogin();
        open("/page/user_center");
        // With no logout listener, changeAccount reopens login at KEY_POSITION 1 with
        // KEY_IS_NOT_AUTO_LOGIN, so the main login dialog shows instead of an auto-login.
        js(web, "changeAccount");
        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).peekNextStartedActivity();
        assertEquals(1, next.getIntExtra("KEY_POSITION", 0));
        assertTrue(next.getBooleanExtra("KEY_IS_NOT_AUTO_LOGIN", false));
        startNext(page);
        assertNotNull(find(latestDialog(), "tv_loginRegister"));

        // Once a logout listener is set, the same call reports 215 and logs out, starting no
        // screen.
        Recorder logout = new Recorder();
        SdkManager.defaultSDK().setOnLogoutListener(logout);
        open("/page/user_center");
        js(web, "changeAccount");
        assertEquals("[215]", logout.codes.toString());
        assertFalse(UserCookies.getInstance(activity).isLogin());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void pageCanGoBackAskForWeChatCopyAndExit() throws Exception {
        String url = open("/page/user_center");
        // Two history entries make goBack possible, and webGoBack must call it once.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(server.start() + "/page/gift");
        js(web, "webGoBack");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        js(web, "haveWeChat");
        // The answer goes back to the page as a javascript: URL.
        assertEquals("javascript: haveWeChat(2)", shadowOf(web).getLastLoadedUrl());
        js(web, "copyText", "ZY-8888");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // copyText puts the text on the clipboard and confirms with a toast.
        assertEquals("ZY-8888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("内容复制成功", ShadowToast.getTextOfLatestToast());
        js(web, "exitWebView");
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadingCanBeCancelledAndALinkToAMissingAppIsDropped() throws Exception {
        open("/page/user_center");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Page start shows a loading dialog, and back cancels it.
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        Dialog loading = latestDialog();
        assertTrue(loading.isShowing());
        loading.onBackPressed();
        assertFalse(loading.isShowing());
        // Makes starting an activity that no app handles throw, so the link below resolves to
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The unresolvable link is still consumed (true) and the screen stays open.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business/?t=1"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void backBeforeAnyPageHasLoadedIsLeftToTheScreen() throws Exception {
        // A null path puts a null URL in the intent, so no page is loaded.
        open(null);
        // 按键交给 WebView 的按键监听（Robolectric 的 WebView 不把按键分发给它）
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // With no page loaded, the key listener returns false and leaves back to the screen.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    private String open(String path) {
        String url = path == null ? null : server.start() + path;
        Intent intent = new Intent(activity, SDKActivity.class).putExtra("KEY_POSITION", 4)
                .putExtra("intent_key_web_view_url", url);
        page = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        // The WebView is the screen's first content child.
        web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return url;
    }
}
