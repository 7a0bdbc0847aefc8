package com.zy.game.sdk.util.data;

/**
 * 支付数据节点key
 */
public class PayBundleKey {

    /**
     * 第三方产品充值金额
     */
    public static final String KEY_MONEY = "KEY_MONEY";

    /**
     * 第三方产品名称
     */
    public static final String KEY_PRDUCTNAME = "KEY_PRDUCTNAME";

    /**
     * 第三方扩展信息
     */
    public static final String KEY_EXTINFO = "KEY_EXTINFO";

    /**
     * 区服信息
     */
    public static final String KEY_SERVERID = "KEY_SERVERID";

    /**
     * 角色ID
     */
    public static final String KEY_ROLEID = "KEY_ROLEID";

    /**
     * 角色名
     */
    public static final String KEY_ROLENAME = "KEY_ROLENAME";

}
