/*
 * Robolectric tests of SDK initialisation. initSDK shows a splash whose image follows the
 * setting's orientation and calls the test server. It gives 101 only after the splash has had its
 * time. Bad arguments, an unknown app, a wrong path or a stopped server give 103. Further tests
 * check that floating mode, splash URLs and the bulletin URL from the answer are stored, and that
 * a setting survives a Parcel round trip. They also check that the platform entry point runs init,
 * and that one manufacturer gets a one-time notice that must be closed before 101.
 */
package com.zy.game.sdk;

import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import com.lormetra.platform.ThirdPlatform;
import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.data.InitDataContainer;
import com.zy.game.sdk.util.UtilSharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InitTest extends SdkTestBase {

    @Test
    public void initShowsTheSplashAndGives101() throws Exception {
        SdkManager.defaultSDK().initSDK(activity, setting(APP_ID), initListener);
        Dialog splash = latestDialog();
        assertTrue(splash.isShowing());
        ImageView bg = find(splash, "zy_init_bg");
        // The default setting gets the _h image, while the portrait test below expects _p.
        assertEquals(UtilResources.getDrawableId("zy_init_logo_h"), shadowOf(bg.getDrawable()).getCreatedFromResId());
        // Init success is already recorded while the splash still shows and no code has arrived,
        // so 101 waits on the splash timer and not on the network.
        waitFor(() -> InitDataContainer.getInstance().isInitSuc());
        assertTrue(splash.isShowing() && initListener.codes.isEmpty());
        // Two seconds of looper time let the splash timer fire, which closes the splash and then
        // gives 101.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(splash.isShowing());
        // When the server sets no floating mode, the setting ends with 1.
        assertEquals(1, SdkManager.defaultSDK().getLiulianSdkSetting().getLockFloatingCannelStatus());
        assertEquals("[101]", initListener.codes.toString());
    }

    @Test
    public void aPortraitSettingHandedOnInAParcelShowsThePortraitSplash() throws Exception {
        ZySdkSetting portrait = setting(APP_ID);
        portrait.setOrientation(ZyOrientation.PORTRAIT);
        portrait.setLockFloatingCannelStatus(1);
        Parcel parcel = Parcel.obtain();
        // Writing the setting to a Parcel and reading it back with CREATOR must keep both the
        // floating mode and the orientation, which the splash image below checks.
        portrait.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ZySdkSetting handedOn = ZySdkSetting.CREATOR.createFromParcel(parcel);
        assertEquals(1, handedOn.getLockFloatingCannelStatus());
        SdkManager.defaultSDK().initSDK(activity, handedOn, initListener);
        ImageView bg = find(latestDialog(), "zy_init_bg");
        assertEquals(UtilResources.getDrawableId("zy_init_logo_p"), shadowOf(bg.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thirdPlatformOnCreateInitsAndLogsTheChannel() throws Exception {
        // The platform entry point takes null here and still starts init, which logs the channel
        // name under liulianSdk.
        ThirdPlatform.getInstance().onCreate(null);
        waitFor(() -> logged("liulianSdk", "当前渠道为：stubchannel"));
        assertTrue(logged("TFSDK", "初始化成功：msg=游戏SDK初始化成功"));
    }

    @Test
    public void initKeepsFloatingModeSplashUrlsAndAnswer() throws Exception {
        // zy.sdk.url is the test server's base URL, and the SDK reads it on each request, as the
        // later test that changes it shows.
        String base = System.getProperty("zy.sdk.url");
        server.setFloatingMode(2);
        server.setSplashUrls(base + "/page/p.png", base + "/page/h.png");
        server.setBulletinUrl(base + "/page/notice");
        initSdk();
        assertEquals(2, SdkManager.defaultSDK().getLiulianSdkSetting().getLockFloatingCannelStatus());
        // getSplashPicUrl(true) returns the first URL given to setSplashUrls, and false returns
        // the second.
        assertEquals(base + "/page/p.png", UtilSharedPreferences.getInstance(activity).getSplashPicUrl(true));
        assertEquals(base + "/page/h.png", UtilSharedPreferences.getInstance(activity).getSplashPicUrl(false));
        assertEquals(base + "/page/notice", InitDataContainer.getInstance().getBulletinUrl());
    }

    @Test
    public void badInitGives103() throws Exception {
        try {
            // A null listener throws SDKCallbackListenerNullException, while the other bad
            // arguments below are reported through the listener.
            SdkManager.defaultSDK().initSDK(activity, setting(APP_ID), null);
            fail();
        } catch (SDKCallbackListenerNullException expected) {
        }
        SdkManager.defaultSDK().initSDK(null, setting(APP_ID), initListener);
        SdkManager.defaultSDK().initSDK(activity, null, initListener);
        // Each bad argument gives exactly one 103, so the list has two entries.
        assertEquals("[103, 103]", initListener.codes.toString());

        assertEquals("应用不存在", init(setting("OTHER_APP")).await(103));
        // Appending /gone points requests at a path the server does not serve, and stopping the
        // server then makes the connection fail. Both give 103 and leave init unsuccessful.
        System.setProperty("zy.sdk.url", System.getProperty("zy.sdk.url") + "/gone");
        init(setting(APP_ID)).await(103);
        server.stop();
        init(setting(APP_ID)).await(103);
        assertFalse(InitDataContainer.getInstance().isInitSuc());

        ZySdkSetting noKey = setting(APP_ID);
        noKey.setAppkey("");
        // An empty app id or key is refused with its own message. Only the first message is
        // compared.
        assertEquals("APPID未设置！", init(setting("")).msgs.get(0));
        assertEquals("APPKEY未设置！", init(noKey).msgs.get(0));
    }

    @Test
    public void xiaomiNoticeShowsOnceAndItsCloseCompletesInit() throws Exception {
        String maker = Build.MANUFACTURER;
        // MANUFACTURER is a static final field, so it is swapped by reflection and restored in
        // finally so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            SdkManager.defaultSDK().initSDK(activity, setting(APP_ID), initListener);
            Dialog splash = latestDialog();
            // Once a different dialog is the newest, the notice is showing over the splash.
            waitFor(() -> latestDialog() != splash);
            Dialog notice = latestDialog();
            // Three seconds is past the splash time, yet no code has arrived: 101 waits for the
            // notice to be closed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(initListener.codes.isEmpty());
            ((View) find(notice, "zy_notify_close")).performClick();
            initListener.await(101);
            assertFalse(notice.isShowing() || splash.isShowing());

            // A second init shows only its splash, because no newer dialog opens before 101, so
            // the notice appears once.
            Recorder again = init(setting(APP_ID));
            Dialog splash2 = latestDialog();
            again.await(101);
            assertSame(splash2, latestDialog());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }

    /**
     * Each call gets its own Recorder, so codes from earlier inits in the same test stay apart.
     */
    private Recorder init(ZySdkSetting setting) throws Exception {
        Recorder recorder = new Recorder();
        SdkManager.defaultSDK().initSDK(activity, setting, recorder);
        return recorder;
    }

    /**
     * Compares the whole message, not a substring.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
