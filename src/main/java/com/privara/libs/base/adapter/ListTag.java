/*
 * Abstract list entry that is either a group header carrying a tag string or a data row belonging
 * to a tag group.
 */
package com.privara.libs.base.adapter;

/**
 * <p>描述:</br>
 * 标签对象，用于列表上的数据分组，标题头替换.</br>
 * </p>
 */
public abstract class ListTag {
    protected ListTag() {
    }


    public abstract String getTagStr();

    public abstract void setTagStr(String tagStr);

    public abstract boolean isTag();

    public abstract void setTag(boolean isTag);

    /**
     * Gives " [tag:X] " for headers, showing a null tag as null, and " [data] " for data rows.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (isTag()) {
            String tagString = getTagStr() == null ? "null" : getTagStr();
            builder.append(" [tag:").append(tagString).append("] ");
        } else {
            builder.append(" [data] ");
        }
        return builder.toString();
    }
}
