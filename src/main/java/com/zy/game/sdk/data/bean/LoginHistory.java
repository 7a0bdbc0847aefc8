/*
 * Immutable account and password pair read back from SQLite by LoginHistoryService.getAll. The
 * password is the text LoginComplete encrypted before saving.
 */
package com.zy.game.sdk.data.bean;

/**
 * 登录历史记录（密码用设备ID加密）
 */
public class LoginHistory {

    private String account;
    private String password;

    public LoginHistory(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
