package com.zy.game.sdk.util.data;

/**
 * SDK HTTP状态
 */
public class SdkHttpStatus {

    /**
     * HTTP开始
     */
    public static final int HTTP_BEGIN = 2130968577;
    /**
     * HTTP进行中
     */
    public static final int HTTP_DOING = 2130968581;
    /**
     * HTTP结束
     */
    public static final int HTTP_SUCC = 2130771990;

    /**
     * SDK成功
     */
    public static final int SUCC = 2130771975;
    /**
     * SDK失败
     */
    public static final int FAIL = 2130771976;
}
