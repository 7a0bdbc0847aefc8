/*
 * Reads the channel value from the application's manifest meta-data and returns it as a string, or
 * null when the bundle, the key or the lookup is missing.
 */
package com.zy.game.common.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号工具：读取 AndroidManifest 中 application 的 meta-data "ZY_CHANNEL"。
 */
public final class ChannelUtil {

    private static final String CHANNEL_KEY = "ZY_CHANNEL";

    private ChannelUtil() {
    }

    /**
     * 没有配置或出错时返回 null
     */
    public static String getChannel(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(CHANNEL_KEY);
            // Meta-data values keep their declared type, so a numeric channel such as 1001 comes
            // back as an Integer and toString turns it into "1001".
            return value == null ? null : value.toString();
        } catch (Exception e) {
            // Any lookup failure, including a missing package, becomes null instead of an
            // exception.
            return null;
        }
    }
}
