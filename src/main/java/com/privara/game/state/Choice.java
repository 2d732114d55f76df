/*
 * Holds one selectable option: an int code, a title, a subtitle, a label and a selected flag. The
 * code starts at -1 and is returned by both getCode and getGameId, so setting the code also sets
 * what getGameId reports.
 */
package com.privara.game.state;

public class Choice {
    private int code;
    private String title;
    private String subtitle;
    private String label;
    private boolean selected;

    /**
     * label gets no explicit value here and so starts as null, like title and subtitle.
     */
    public Choice() {
        this.code = -1;
        this.title = null;
        this.subtitle = null;
        this.selected = false;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The reserve lists keep the game id as the code (MyReserveScheduler).
     */
    public int getGameId() {
        return code;
    }
}
