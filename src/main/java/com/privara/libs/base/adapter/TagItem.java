/*
 * Wraps a data object as a ListTag whose tag string is computed from that object, or stands alone
 * as a header holding only a tag string.
 */
package com.privara.libs.base.adapter;

/**
 * <p>描述:</br>
 * TagItem继承ListTag,用于其它数据对象转为listTag,并自动生成头部标示符,用于pinnedAdapter,标题替换.</br>
 * </p>
 */
public abstract class TagItem<T> extends ListTag {
    private boolean isTag = false;
    private String tagStr = null;
    private T t;

    /**
     * getTagStr(t) runs during construction, before subclass field initializers, so it can rely
     * only on t.
     */
    public TagItem(T t) {
        this.isTag = false;
        this.t = t;
        this.tagStr = getTagStr(t);
    }

    /**
     * Header form; t stays null.
     */
    public TagItem(String tagStr) {
        this.isTag = true;
        this.tagStr = tagStr;
    }

    @Override
    public String getTagStr() {
        return tagStr;
    }

    @Override
    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
    }

    @Override
    public boolean isTag() {
        return isTag;
    }

    @Override
    public void setTag(boolean isTag) {
        this.isTag = isTag;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    protected abstract String getTagStr(T t) ;
}
