/*
 * Process-wide store for the initialization response, reached through a lazily created
 * synchronized singleton. initData sets the success flag from whether a response was given, and
 * each getter returns an empty string until a response is stored.
 */
package com.zy.game.sdk.data;

import com.zy.game.sdk.data.bean.UserInitRes;

/**
 * SDK初始化数据
 */
public class InitDataContainer {

    private static InitDataContainer instance;

    private UserInitRes initRes;
    // 是否初始化成功
    private boolean initSuc = false;

    private InitDataContainer() {
    }

    public static synchronized InitDataContainer getInstance() {
        if (instance == null) {
            instance = new InitDataContainer();
        }
        return instance;
    }

    /**
     * 保存初始化返回数据，并标记初始化成功；null 表示未初始化
     */
    public void initData(UserInitRes initRes) {
        this.initRes = initRes;
        // Passing null both clears the stored response and marks initialization as not successful.
        this.initSuc = initRes != null;
    }

    public boolean isInitSuc() {
        return initSuc;
    }

    public String getBulletinUrl() {
        return initRes == null ? "" : initRes.getBulletinUrl();
    }

    public String getSdkTitle() {
        return initRes == null ? "" : initRes.getSdkTitle();
    }

    public String getLoginFbTips() {
        return initRes == null ? "" : initRes.getLoginFbTips();
    }

    public String getForgotPwdUrl() {
        return initRes == null ? "" : initRes.getForgotPwdUrl();
    }
}
