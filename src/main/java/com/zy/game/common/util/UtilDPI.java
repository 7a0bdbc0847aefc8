/*
 * Converts sizes to pixels, either by screen density or by scaling from a 720-pixel-wide portrait
 * design to the screen's real short side. Width and height are taken as the shorter and longer
 * side of the display, so the results do not change with orientation.
 */
package com.zy.game.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸工具：dp 转 px，按 720 像素宽的竖屏设计稿缩放尺寸。
 */
public final class UtilDPI {

    // 设计稿宽度（竖屏）
    private static final float DESIGN_WIDTH = 720f;

    private UtilDPI() {
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; for example 11
        // dp at density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 屏幕宽度（按竖屏算，取较短边）
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 屏幕高度（按竖屏算，取较长边）
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 将 720 宽设计稿上的尺寸换算为本屏幕的像素
     */
    public static int getInt(Context context, int size) {
        // size times the int width stays an int, and dividing by the float turns the result into a
        // float; for example 100 on a 1080-pixel short side gives 100 * 1080 / 720 = 150.
        return Math.round(size * getScreenWidth(context) / DESIGN_WIDTH);
    }

    /**
     * 同 getInt 的换算，返回 TextView.setTextSize(float) 使用的 sp 值
     */
    public static float getTextSize(Context context, int size) {
        float px = size * getScreenWidth(context) / DESIGN_WIDTH;
        // For example size 30 on a 1080-pixel short side is 45 px, which at scaledDensity 3 gives
        // 15 sp, and setTextSize multiplies that back to 45 px.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
