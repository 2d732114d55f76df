/*
 * Holds one list entry's text, counters and RequestParams, with a static copy helper and a display
 * name that depends on the enabled flag.
 */
package com.privara.model;

public class ListItem implements Cloneable {

	private String name;
	private String description;
	private String label;
	private int count;
	private String title;
	private int index;
	private int position;
	private RequestParams requestParams;
	private boolean enabled;

	/**
	 * Makes a shallow clone through Object.clone, so the copy shares the same RequestParams
	 * object; a null argument throws NullPointerException. Because the class implements Cloneable
	 * the catch branch is not expected to run, and if it did the method would return null.
	 */
	public static ListItem copy(ListItem obj) {
		ListItem li = null;
		try {
			li = (ListItem) obj.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return li;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int pos) {
		position = pos;
	}

	public void setRequestParams(RequestParams requestParams) {
		this.requestParams = requestParams;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RequestParams getRequestParams() {
		return this.requestParams;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * enabled defaults to false, so this yields an empty string until setEnabled(true) is called.
	 */
	public String getDisplayName() {
		return enabled ? name : "";
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public int getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}
}
