/*
 * One floating menu entry, built by LoginDataContainer.initData from the login response. Name,
 * icon and link are fixed at construction, while the new-message flag can be changed later through
 * its setter.
 */
package com.zy.game.sdk.data.bean;

/**
 * 悬浮菜单项
 */
public class FloatingItemInfo {

    private String name;
    private String icon;
    private String linkUrl;
    // 是否有新消息（红点）
    private boolean hasNewMsg;

    public FloatingItemInfo(String name, String icon, String linkUrl, boolean hasNewMsg) {
        this.name = name;
        this.icon = icon;
        this.linkUrl = linkUrl;
        this.hasNewMsg = hasNewMsg;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isHasNewMsg() {
        return hasNewMsg;
    }

    public void setHasNewMsg(boolean hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
    }
}
