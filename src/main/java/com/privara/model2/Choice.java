/*
 * One selectable option of a question as a Serializable bean: display text, a value, optional
 * extra text and image, a vote count, and whether the user has picked it.
 */
package com.privara.model2;

import java.io.Serializable;

/**
 * 每一条选项
 */
public class Choice  implements Serializable{

	private String text;
	private boolean selected;  // 是否被选中
	/**
	 * Vote count exactly as the caller sets it; nothing in this class bounds or increments it.
	 */
	private int votes;
	private String value;
	private String extraText;
	private String imageUrl;
	
	public String getText() {
		return text;
	}
	public void setVotes(int votes) {
		this.votes = votes;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public boolean isSelected() {
		return selected;
	}
	public String getValue() {
		return value;
	}
	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}
	public int getVotes() {
		return votes;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getExtraText() {
		return extraText;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	
}
