/*
 * Data holder for a selectable, labelled entry with key, label, color, weight, priority, count and
 * hidden, selected and pinned flags, all exposed through plain getters and setters.
 */
package com.privara.model3;

public class Forum {
    private String key;
    private int weight;
    private String label;
    private boolean hidden;
    /**
     * selected, hidden and pinned are independent, so one entry may have all three set at once.
     */
    private boolean selected;
    private int count;

    private boolean pinned;
    private String color;
    /**
     * priority and weight are separate ints; nothing here orders entries by either one.
     */
    private int priority;

    public Forum() {
    }

    /**
     * Sets only priority and key; every other field keeps its default of 0, false or null until a
     * setter runs.
     */
    public Forum(int priority, String key) {
        this.priority = priority;
        this.key = key;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCount() {
        return count;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getKey() {
        return key;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPinned() {
        return pinned;
    }

    public String getColor() {
        return color;
    }


}
