package com.zy.game.sdk.util.data;

/**
 * 自定义SDK各界面位置参数
 */

public class SdkPosition {
    /**
     * 各界面位置key, value, SdkPosition
     */
    public static final String KEY_POSITION = "KEY_POSITION";

    /**
     * 是否不要自动登录标识key, value, boolean
     */
    public static final String KEY_IS_NOT_AUTO_LOGIN = "KEY_IS_NOT_AUTO_LOGIN";

    // ******************************** 定义位置参数开始 ********************************
    /**
     * 用户登录界面
     */
    public static final int POSITION_LOGIN = 1;
    /**
     * 游戏内支付主界面
     */
    public static final int POSITION_PAY_GAME_MAIN = 2;
    /**
     * 通用WebView界面
     */
    public static final int POSITION_COMMON_WEBVIEW = 4;
    // ******************************** 定义位置参数结束 ********************************

}
