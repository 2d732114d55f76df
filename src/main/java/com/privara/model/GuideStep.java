package com.privara.model;

/**
 * One entry of a share or guide grid: a title and the drawable shown above it.
 */
public class GuideStep {
	private String title;
	private int icon;

	public GuideStep(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
