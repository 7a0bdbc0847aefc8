/*
 * Constants for the value given to ZySdkSetting.setOrientation: 0 is landscape and 1 is portrait.
 */
package com.zy.game.sdk;

public class ZyOrientation {
    /**
     * 横屏
     */
    public static final int LANDSCAPE = 0;
    /**
     * 竖屏
     */
    public static final int PORTRAIT = 1;
}
