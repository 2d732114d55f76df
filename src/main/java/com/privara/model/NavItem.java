/*
 * Plain holder for a navigation entry: title, icon URL, target URL and a sort order. The class
 * only stores sortOrder and never compares by it.
 */
package com.privara.model;

public class NavItem {
    private String title;
    private String iconUrl;
    private String targetUrl;
    private int sortOrder;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
