/*
 * Plain holder for the init response, filled by JsonDataParser.userInitInfoParser, which leaves
 * strings as "" and integers as 0 when a key is absent. status has no getter and is read only
 * through isSuccess.
 */
package com.zy.game.sdk.data.bean;

/**
 * SDK初始化接口返回数据
 */
public class UserInitRes {

    private int status;
    private String msg;
    // 悬浮模式 1:SDK悬浮窗 2:平台SDK悬浮窗
    private int floatingMode;
    // 竖屏闪屏图片
    private String splash_p;
    // 横屏闪屏图片
    private String splash_h;
    private String bulletinUrl;
    private String sdkTitle;
    private String loginFbTips;
    private String forgotPwdUrl;

    public boolean isSuccess() {
        // Only status 1 counts as success. Both 0, which a missing key produces, and any other
        // code mean failure.
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getFloatingMode() {
        // Returns 0 when the response had no floatingMode, which matches neither mode 1 nor mode 2
        // listed on the field.
        return floatingMode;
    }

    public void setFloatingMode(int floatingMode) {
        this.floatingMode = floatingMode;
    }

    public String getSplash_p() {
        return splash_p;
    }

    public void setSplash_p(String splash_p) {
        this.splash_p = splash_p;
    }

    public String getSplash_h() {
        return splash_h;
    }

    public void setSplash_h(String splash_h) {
        this.splash_h = splash_h;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public void setBulletinUrl(String bulletinUrl) {
        this.bulletinUrl = bulletinUrl;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public void setSdkTitle(String sdkTitle) {
        this.sdkTitle = sdkTitle;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    public void setLoginFbTips(String loginFbTips) {
        this.loginFbTips = loginFbTips;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public void setForgotPwdUrl(String forgotPwdUrl) {
        this.forgotPwdUrl = forgotPwdUrl;
    }
}
