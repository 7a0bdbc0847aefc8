/*
 * Process-wide holder for the login response. initData copies the user token, the payment page
 * address and the floating menu entries out of a decoded map, and the getters hand them to other
 * code. NewFetchSdkUrlParams, for one, adds the token to every request once it is non-empty. Each
 * initData call replaces all three values.
 */
package com.zy.game.sdk.data;

import com.zy.game.sdk.data.bean.FloatingItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录返回数据
 */
public class LoginDataContainer {

    private static LoginDataContainer instance;

    private String userToken;
    // 支付页面地址
    private String payWebViewUrl;
    // 悬浮菜单项，登录前为null
    private List<FloatingItemInfo> floatingItemList;

    private LoginDataContainer() {
    }

    public static synchronized LoginDataContainer getInstance() {
        if (instance == null) {
            instance = new LoginDataContainer();
        }
        return instance;
    }

    /**
     * 保存登录接口返回（JsonObjectCoder解码后的Map，值均为文本）
     */
    public void initData(Map<String, Object> loginResult) {
        userToken = getString(loginResult, "token");
        payWebViewUrl = getString(loginResult, "payUrl");
        // A fresh list is built on every call, so after initData the menu list is never null. A
        // missing or non-list floatingItems value gives an empty list.
        List<FloatingItemInfo> items = new ArrayList<FloatingItemInfo>();
        Object list = loginResult.get("floatingItems");
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                // Entries that are not maps are skipped without error.
                if (item instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) item;
                    // parseBoolean is true only for "true" in any letter case, so "1", "yes" or ""
                    // give false.
                    items.add(new FloatingItemInfo(getString(map, "name"),
                            getString(map, "icon"),
                            getString(map, "linkUrl"),
                            Boolean.parseBoolean(getString(map, "hasNewMsg"))));
                }
            }
        }
        floatingItemList = items;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getPayWebViewUrl() {
        return payWebViewUrl;
    }

    public List<FloatingItemInfo> getFloatingItemList() {
        return floatingItemList;
    }

    /**
     * A missing key or a null value gives "", and any other value gives its toString text.
     */
    private static String getString(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }
}
