// 代替聚合 SDK（外部代码）的支付信息 TFPayInfo：宿主填写，ThirdPlatform 读取
package com.gztfgame.sdk.model;

public class TFPayInfo {
    private static TFPayInfo instance;

    private String extra;// 额外信息
    private String notify_urla;// 发货回调地址
    private String total_fee;// 支付金额（分）
    private String server_id;// 服务器id
    private String serverName;// 服务器名
    private String role_name;// 角色名
    private String cp_trade_id;// cp订单号
    private String role_id;// 角色id
    private String pay_type;// 支付通道
    private String productName;// 商品名

    private TFPayInfo() {
    }

    public static synchronized TFPayInfo getInstance() {
        if (instance == null) {
            instance = new TFPayInfo();
        }
        return instance;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getNotify_urla() {
        return notify_urla;
    }

    public void setNotify_urla(String notify_urla) {
        this.notify_urla = notify_urla;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getCp_trade_id() {
        return cp_trade_id;
    }

    public void setCp_trade_id(String cp_trade_id) {
        this.cp_trade_id = cp_trade_id;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
