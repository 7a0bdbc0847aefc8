/*
 * Lazily created singleton that builds the channel platform SDK by loading a fixed class name
 * through reflection and calling its no-argument constructor. Each getAutoPlatformSdk call makes a
 * new instance, and any failure is logged and gives null.
 */
package com.zy.game.sdk.autosdf;

import android.util.Log;

import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.platform.IPlatformSdk;

/**
 * 通过反射加载渠道平台SDK
 */
public class AutoSdkPlugin {

    // 渠道平台SDK实现类
    private static final String PLATFORM_SDK_CLASS = "com.zy.game.channel.ChannelPlatformSdk";

    private static AutoSdkPlugin instance;

    private AutoSdkPlugin() {
    }

    public static synchronized AutoSdkPlugin getInstance() {
        if (instance == null) {
            instance = new AutoSdkPlugin();
        }
        return instance;
    }

    /**
     * 没有渠道SDK或创建失败时返回null
     */
    public IPlatformSdk getAutoPlatformSdk() {
        try {
            // This needs a public no-argument constructor and a class that implements
            // IPlatformSdk; otherwise creating or casting the object throws.
            return (IPlatformSdk) Class.forName(PLATFORM_SDK_CLASS).newInstance();
        } catch (Throwable e) {
            // Catching Throwable also covers linkage errors and ClassCastException, so a missing
            // or incompatible class never escapes as an exception.
            Log.i(SdkManager.LiuLianTag, "no platform sdk: " + PLATFORM_SDK_CLASS + " _ " + e);
            return null;
        }
    }
}
