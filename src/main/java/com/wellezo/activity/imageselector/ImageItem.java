/*
 * Describes one image found in the media store: its file path, its album (bucket) name, an
 * optional pixel size and a selected flag. The grid adapter toggles the flag, and the selector
 * reads it to count and return the choices. Width and height stay 0 unless they are set.
 */
package com.wellezo.activity.imageselector;

/**
 * 图片简单描述类
 */
public class ImageItem {

    private String path;
    private String bucket;//所属类目名称
    private int width;
    private int height;

    private boolean selected = false;

    public String getPath() {
        return path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBucket() {
        return bucket;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSelected() {
        return selected;
    }

}
