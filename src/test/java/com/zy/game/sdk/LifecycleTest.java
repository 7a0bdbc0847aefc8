/*
 * Robolectric tests that SdkManager's lifecycle calls, logout listener and exit reach the channel
 * platform layer in order, read from its log under ChannelPlatformSdk. They also check that the
 * ThirdPlatform entry point turns exit and logout into type values for its callback. Without a
 * successful init, exit gives 243, login gives 211 and pay is refused, and after onDestroy a new
 * init is needed before login and pay work again.
 */
package com.zy.game.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.gztfgame.sdk.callback.TFHttpCallBack;
import com.gztfgame.sdk.model.TFAppInfo;
import com.lormetra.platform.ThirdPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LifecycleTest extends SdkTestBase {
    /**
     * Type values that reach the ThirdPlatform callback's onSuccess, in the order they arrive.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void logoutListenerExitAndLifecycleReachThePlatform() throws Exception {
        SdkManager sdk = SdkManager.defaultSDK();
        // The listener is set before initSdk, yet the platform still logs it, and logs it first.
        sdk.setOnLogoutListener(new Recorder());
        initSdk();
        sdk.onPause(activity);
        sdk.onResume(activity);
        sdk.onStart(activity);
        sdk.onRestart(activity);
        sdk.onStop(activity);
        sdk.onNewIntent(activity, new Intent());
        // The arguments are arbitrary; only the forwarding is checked.
        sdk.onActivityResult(1, 2, null);
        Recorder exit = new Recorder();
        sdk.exitGame(activity, exit);
        // exitGame opens the platform's confirm dialog, and pressing its positive button gives 241
        // to the exit listener.
        pressExit();
        exit.await(241);
        sdk.onDestroy(activity);
        // platformLog keeps only the first word of each line, so this compares call names and
        // their order, not arguments.
        assertEquals("[setOnLogoutListener, onLiuLianInitComplete, onPause, onResume, onStart, onRestart, onStop,"
                + " onNewIntent, onActivityResult, exitGame, onDestroy]", platformLog());
    }

    @Test
    public void withoutAPlatformExitGives243AndAfterOnDestroyLoginAndPayNeedInit() throws Exception {
        Recorder exit = new Recorder();
        // Before init, exit answers 243 at once.
        SdkManager.defaultSDK().exitGame(activity, exit);
        assertEquals("[243]", exit.codes.toString());
        initSdk();
        visitorLogin();
        SdkManager.defaultSDK().setOnLogoutListener(new Recorder());
        assertTrue(platformLog().endsWith("setOnLogoutListener]"));
        // onDestroy undoes init: login then gives 211, pay fails with the not-initialised message
        // and starts no activity, and exit gives 243 again.
        SdkManager.defaultSDK().onDestroy(activity);
        Recorder login = new Recorder();
        SdkManager.defaultSDK().login(activity, login);
        assertEquals("[211]", login.codes.toString());
        Recorder pay = new Recorder();
        pay(6f, pay);
        assertEquals("[SDK未初始化成功]", pay.msgs.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        SdkManager.defaultSDK().exitGame(activity, exit);
        assertEquals("[243, 243]", exit.codes.toString());

        Recorder init = new Recorder();
        SdkManager.defaultSDK().initSDK(activity, setting(APP_ID), init);
        init.await(101);
        // Pay calls closer than 3 s apart are refused, and the gap is measured on the real clock,
        // so idling the looper would not pass it.
        Thread.sleep(3000);// 支付间隔 3 秒，这里是真实时钟
        pay(6f, pay);
        startNext(activity);
        assertEquals(1, pay.codes.size());
    }

    @Test
    public void thirdPlatformExitEndsTheGameOn241AndLogoutGivesType5() throws Exception {
        listen();
        initSdk();
        // Exit with null arguments through the platform entry point. Confirming it finishes the
        // activity and marks the process as killed.
        ThirdPlatform.getInstance().exit(null, null);
        pressExit();
        waitFor(activity::isFinishing);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ThirdPlatform.getInstance().logout(null);
        // Logout afterwards reaches the callback as type 5, the only result recorded in this test.
        assertEquals("[5]", results.toString());
    }

    @Test
    public void thirdPlatformExit243GivesType19OnlyWhenTheGameHandlesExit() throws Exception {
        listen();
        // Without init, exit gives 243. By default nothing reaches the callback, and only with
        // USE_GAME_EXIT set does it arrive as type 19.
        ThirdPlatform.getInstance().exit(null, null);
        assertEquals("[]", results.toString());
        TFAppInfo.USE_GAME_EXIT = true;
        try {
            ThirdPlatform.getInstance().exit(null, null);
        } finally {
            // The flag is static, so it is reset in finally and other tests start with it false.
            TFAppInfo.USE_GAME_EXIT = false;
        }
        assertEquals("[19]", results.toString());
    }

    @Test
    public void thirdPlatformLifecycleReachesThePlatform() throws Exception {
        initSdk();
        ThirdPlatform platform = ThirdPlatform.getInstance();
        platform.onPause();
        platform.onResume();
        platform.onRestart();
        platform.onStop();
        platform.onNewIntent(new Intent());
        platform.onActivityResult(1, 2, null);
        platform.onDestroy();
        assertEquals("[onLiuLianInitComplete, onPause, onResume, onRestart, onStop, onNewIntent,"
                + " onActivityResult, onDestroy]", platformLog());
    }

    private void listen() {
        // Replaces the static callback for this test. onFailure is empty, so results holds
        // successes only.
        ThirdPlatform.setCallBack(new TFHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                results.add(result.optString("type"));
            }

            @Override
            public void onFailure(JSONObject result) {
            }
        });
    }

    /** Presses 退出 on the platform stand-in's exit dialog. */
    private static void pressExit() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The platform stand-in's log, first word of each line. */
    private static String platformLog() {
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChannelPlatformSdk")) {
            // split keeps the text before the first space, which is the call name.
            log.add(item.msg.split(" ")[0]);
        }
        return log.toString();
    }
}
