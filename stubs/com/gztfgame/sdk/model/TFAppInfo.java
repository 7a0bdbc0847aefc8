// 代替聚合 SDK（外部代码）的全局信息 TFAppInfo
package com.gztfgame.sdk.model;

public class TFAppInfo {
    public static String CP_APPID;// 应用id
    public static String CHANNEL_ID;// 渠道号
    public static String token;// 聚合服务器返回的token
    public static String BILL_NO;// 聚合平台订单号
    public static boolean USE_GAME_EXIT;// 由游戏自行处理退出
}
