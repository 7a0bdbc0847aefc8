/*
 * Immutable result of a successful login. LoginComplete reads all four of its getters: the
 * account, the userid, gameToken as the password it encrypts and saves, and token, which it hands
 * to the game as sid.
 */
package com.zy.game.sdk.task.liulian;

/**
 * 登录成功后的用户数据
 */
public class LoginData {

    private String account;
    private int userid;
    // 用户密码（明文）
    private String gameToken;
    private String gameName;
    // 服务器返回的token
    private String token;
    private boolean bindPhone;

    public LoginData(String account, int userid, String gameToken, String gameName, String token, boolean bindPhone) {
        this.account = account;
        this.userid = userid;
        this.gameToken = gameToken;
        this.gameName = gameName;
        this.token = token;
        this.bindPhone = bindPhone;
    }

    public String getAccount() {
        return account;
    }

    public int getUserid() {
        return userid;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getToken() {
        return token;
    }
}
