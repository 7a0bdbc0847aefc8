/*
 * Looks up resource ids by name in the application package, using a context stored by
 * initResourcesContext. Every getter goes through getIdentifier, which returns 0 for an unknown
 * name.
 */
package com.zy.game.common.util;

import android.content.Context;

/**
 * 按名称查找资源 id（layout、id、style、drawable、string）。
 */
public final class UtilResources {

    private static Context context;

    private UtilResources() {
    }

    /**
     * 保存 Application Context
     */
    public static void initResourcesContext(Context ctx) {
        // The application context is kept when there is one, so the static field does not hold on
        // to an activity; the passed context is only a fallback.
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static void destroy() {
        // After destroy, or before the first init, every lookup throws NullPointerException
        // because context is null.
        context = null;
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
