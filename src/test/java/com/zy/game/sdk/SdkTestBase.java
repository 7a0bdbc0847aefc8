package com.zy.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gztfgame.sdk.TFSDK;
import com.gztfgame.sdk.model.TFPayInfo;
import com.lormetra.platform.ThirdPlatform;
import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.autosdf.AutoSdkPlugin;
import com.zy.game.sdk.data.InitDataContainer;
import com.zy.game.sdk.data.LoginDataContainer;
import com.zy.game.sdk.task.liulian.LoginComplete;
import com.zy.game.sdk.task.liulian.UpdateGameRoleTask;
import com.zy.game.sdk.util.UserCookies;
import com.zy.game.sdk.util.UtilSharedPreferences;
import com.zy.game.sdk.util.Utils;
import com.zy.game.server.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common ground of the tests: fresh singletons, the stand-in server on 127.0.0.1 behind the
 * zy.sdk.url setting, a game Activity, and waiting on the main looper for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_ID = "YOUR_APP_ID";

    protected SdkServer server;
    protected Activity activity;
    protected final Recorder initListener = new Recorder();

    @Before
    public void startHost() {
        Class<?>[] singletons = {SdkManager.class, ThirdPlatform.class, InitDataContainer.class,
                LoginDataContainer.class, LoginComplete.class, UpdateGameRoleTask.class, UserCookies.class,
                UtilSharedPreferences.class, Utils.class, AutoSdkPlugin.class, TFSDK.class, TFPayInfo.class};
        for (Class<?> singleton : singletons) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        server = new SdkServer(APP_ID);
        System.setProperty("zy.sdk.url", server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TFSDK.getInstance().setContext(activity);
    }

    @After
    public void stopHost() {
        server.stop();
        PayTask.setResultStatus(null);
    }

    protected ZySdkSetting setting(String appId) {
        ZySdkSetting setting = new ZySdkSetting();
        setting.setAppid(appId);
        setting.setAppkey("YOUR_APP_KEY");
        setting.setOrientation(ZyOrientation.LANDSCAPE);
        return setting;
    }

    /** Inits the SDK as a game does and waits for 101. */
    protected void initSdk() throws Exception {
        SdkManager.defaultSDK().initSDK(activity, setting(APP_ID), initListener);
        initListener.await(101);
    }

    /** Pays for 60元宝 as a game does. */
    protected void pay(float price, Recorder listener) throws Exception {
        SdkManager.defaultSDK().pay(activity, price, "60元宝", "s1", "r1", "勇者", "ext-1", listener);
    }

    /** Runs the main looper (and its clock) until the condition holds, 15 s of real time at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15000000000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Starts the SDK screen that the given activity asked for. */
    protected static SDKActivity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
    }

    /** Logs in the visitor way, as a player does: 游客 → 进入游戏 → close the bind tips → 210; gives the login text. */
    protected JSONObject visitorLogin() throws Exception {
        Recorder login = new Recorder();
        SdkManager.defaultSDK().login(activity, login);
        startNext(activity);
        final Dialog main = latestDialog();
        find(main, "tv_loginRegister").performClick();
        waitFor(() -> find(main, "btn_loginVisitorGameSuccessSubmit") != null);
        find(main, "btn_loginVisitorGameSuccessSubmit").performClick();
        find(latestDialog(), "iv_close").performClick();
        return new JSONObject(login.await(210));
    }

    /** Calls a method of the page's appAndroidJS object as the page would, then runs what it posted. */
    protected static void js(WebView view, String name, String... args) throws Exception {
        Object js = shadowOf(view).getJavascriptInterface("appAndroidJS");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = js.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(js, (Object[]) args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, String id) {
        return (T) root.findViewById(UtilResources.getId(id));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(Dialog dialog, String id) {
        return (T) dialog.findViewById(UtilResources.getId(id));
    }

    protected static String text(Dialog dialog, String id) {
        return ((TextView) find(dialog, id)).getText().toString();
    }

    /** Records each callBack of a listener. */
    protected static class Recorder implements SDKCallBackListener {
        public final List<Integer> codes = new ArrayList<Integer>();
        public final List<String> msgs = new ArrayList<String>();

        @Override
        public void callBack(int code, String msg) {
            codes.add(code);
            msgs.add(msg);
        }

        /** Waits until the code is heard and gives its message. */
        public String await(final int code) throws Exception {
            waitFor(() -> codes.contains(code));
            return msgs.get(codes.indexOf(code));
        }
    }
}
