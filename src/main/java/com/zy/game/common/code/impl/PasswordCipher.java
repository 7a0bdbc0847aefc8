/*
 * Holds the only AES-GCM encrypt and decrypt routines for password text; TempCipher calls
 * encryptText and decrypt calls decryptText. Both derive a 128-bit key from the key string through
 * SHA-256 and use one layout: a 12-byte random IV followed by the ciphertext and its 128-bit tag,
 * Base64-encoded without line breaks. Any error comes back as null instead of an exception.
 */
package com.zy.game.common.code.impl;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码解密；加解密算法（AES/GCM，密钥取自 key 字符串的 SHA-256）只写在这里，TempCipher 复用。
 */
public class PasswordCipher {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /**
     * 解密 Base64 文本；key 不对或文本有误时返回 null，不抛异常。
     */
    public String decrypt(String text, String key) {
        return decryptText(text, key);
    }

    // 加密：Base64(iv + 密文)，text 为 null 时返回 null
    static String encryptText(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV per call means the same text encrypts differently each time; GCM
            // requires that an IV never be reused with the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            // For a 3-byte text the output is 12 IV bytes + 3 cipher bytes + 16 tag bytes = 31
            // bytes, which Base64 writes as 44 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    static String decryptText(String text, String key) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            // Data no longer than the IV cannot hold any ciphertext and is rejected here; inputs
            // too short to hold the tag fail later in doFinal and also return null.
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key),
                    new GCMParameterSpec(TAG_BITS, Arrays.copyOfRange(data, 0, IV_LENGTH)));
            // doFinal checks the tag over the bytes after the IV, so a wrong key or altered text
            // fails here and the catch returns null.
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    // 128 位密钥 = SHA-256(key) 的前 16 字节
    private static SecretKeySpec secretKey(String key) throws Exception {
        // A null key is hashed as an empty string rather than throwing.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
