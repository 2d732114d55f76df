/*
 * Data holder for one group with title, name, category, paging and display values, and a list of
 * VoteOption entries, each with its own rank, title, label and count. All members are plain
 * getters and setters, so no value is derived: total, count and offset are stored as given and
 * never recomputed from items.
 */
package com.privara.model3;

import java.util.List;

public class VoteItem {
    private String subtitle;
    private String title;
    private int offset;
    private boolean visible;
    private String name;
    private int total;
    private String category;
    /**
     * getItems returns the stored list itself, so changes made through it show in this object; it
     * stays null until setItems is called.
     */
    private List<VoteOption> items;
    private String label;
    private boolean sorted;
    /**
     * Starts at -1, outside any index of items, until setSelectedIndex is called; nothing checks
     * it against the list size.
     */
    private int selectedIndex = -1;
    private String url;
    private int count;
    /**
     * loaded stays false until setLoaded(true); the class itself never sets it.
     */
    private boolean loaded;

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<VoteOption> items) {
        this.items = items;
    }

    public void setLoaded(boolean isLoaded) {
        loaded = isLoaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getCount() {
        return count;
    }

    public void setSelectedIndex(int selectIndex) {
        selectedIndex = selectIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public String getName() {
        return name;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSorted() {
        return sorted;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<VoteOption> getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Static nested class, so options can be built without an enclosing VoteItem; rank and count
     * default to 0 and strings to null.
     */
    public static class VoteOption {
        private int rank;
        private String title;
        private String label;
        /**
         * count belongs to this option alone; no code here adds it into the enclosing item's
         * total.
         */
        private int count;

        public String getTitle() {
            return title;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getRank() {
            return rank;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public int getCount() {
            return count;
        }
    }


}
