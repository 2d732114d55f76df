package com.privara.model;

/**
 * A plain holder. sortOrder defaults to 0 when unset, and nothing in this class sorts by it; it holds
 * the link type (setLinkType), which the screens pass to AdLinkRouter with linkUrl.
 */
public class Banner {
    private String imageUrl;
    private String linkUrl;
    private String label;
    private int sortOrder;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setTitle(String title) {
        this.label = title;
    }

    public void setLink(String link) {
        this.linkUrl = link;
    }

    public void setLinkType(int linkType) {
        this.sortOrder = linkType;
    }
}
