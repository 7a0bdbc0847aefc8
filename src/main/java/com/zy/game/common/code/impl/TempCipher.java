package com.zy.game.common.code.impl;

/**
 * 密码加密，与 PasswordCipher.decrypt 配对（算法见 PasswordCipher）。
 */
public class TempCipher {

    /**
     * 用 key 加密 text，返回 Base64 文本；text 为 null 时返回 null。
     */
    public String encrypt(String text, String key) {
        return PasswordCipher.encryptText(text, key);
    }
}
