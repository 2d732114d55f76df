/*
 * Holds one entry of the category list: its display name, the path of the image used as its cover,
 * and whether it is the chosen category, which the category adapter shows as a check icon.
 */
package com.wellezo.activity.imageselector;

/**
 * 图片目录
 */
class ImageCategory {

    private String name;
    private String coverPath;
    private boolean selected = false;

    public ImageCategory(String name, String coverPath) {
        this.name = name;
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public boolean isSelected() {
        return selected;
    }
}
