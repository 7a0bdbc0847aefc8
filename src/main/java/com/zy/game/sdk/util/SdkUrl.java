/*
 * Holds the server base address and builds the signed query string for requests. Parameters are
 * sorted by key and URL encoded for the query, and they are signed with an MD5 of their raw form
 * followed by the caller's key.
 */
package com.zy.game.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 服务器地址与请求参数签名
 */
public class SdkUrl {

    // 调试模式，打开后打印请求地址与返回内容
    public static boolean DEBUG = false;

    /**
     * 服务器地址（系统属性 zy.sdk.url）+ 路径
     */
    public static String getNewUserUrl(String path) {
        // The base comes from the zy.sdk.url system property. When that property is unset, only
        // the path is returned, for example "/role/update".
        return System.getProperty("zy.sdk.url", "") + path;
    }

    /**
     * 按key排序拼接参数 "k=v&..."（值URL编码），末尾加 "sign=" 签名
     */
    public static String genParamsStr(Map<String, String> params, String key) {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null) {
                // Null keys are dropped and null values become "", so both the query and the
                // signature see them as empty.
                sorted.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        StringBuilder query = new StringBuilder();
        StringBuilder signText = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            query.append(entry.getKey()).append('=').append(encode(entry.getValue())).append('&');
            signText.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // 签名原文: 排序后的未编码参数 "k1=v1&k2=v2&...&" 直接接上 key，取小写十六进制 MD5
        signText.append(key);
        // Example: a="1", b="x y" and key "k" give "a=1&b=x+y&sign=" followed by the MD5 of
        // "a=1&b=x y&k".
        query.append("sign=").append(md5(signText.toString()));
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and formatting with two digits give 32 lowercase hex
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
