/*
 * Holds one article's type, title, author, count, level, pinned flag and a list of image strings,
 * read and written through plain accessors; only the image list has any logic of its own.
 */
package com.privara.game.state;

import java.util.ArrayList;
import java.util.List;

public class Article {
    private String title, author;
    private int type, count, level;
    private List<String> images;
    private boolean pinned;

    public Article() {
        // Both constructors start with an empty list, so addImage and getImages work right after
        // construction.
        images = new ArrayList<String>();
    }

    public Article(int type, String title, String author, int count) {
        this.type = type;
        this.title = title;
        this.author = author;
        this.count = count;
        images = new ArrayList<String>();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImages(List<String> images) {
        // Stores the caller's list as given, null included; addImage makes a new list if null was
        // set here.
        this.images = images;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAuthor() {
        return author;
    }

    public void addImage(String img) {
        // Covers a null set by setImages: a new list is made before the add, so the first image
        // lands at index 0.
        if (images == null) images = new ArrayList<>();
        images.add(img);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return level;
    }

    public boolean isPinned() {
        return pinned;
    }

    public List<String> getImages() {
        return images;
    }

    public int getCount() {
        return count;
    }
}
