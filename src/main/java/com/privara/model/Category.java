/*
 * Data holder for a category page: title, subtitle, total and four lists typed as Game, Task,
 * Order and Questionnaire. Each list has two setters that write the same field, for example
 * setGameList and setSections both set sections, so whichever runs last wins.
 */
package com.privara.model;

import com.privara.game.order.Order;
import com.privara.game.state.Game;
import com.privara.model2.Questionnaire;
import com.privara.model2.Task;

import java.util.List;

public class Category {
	private String title;
	private String subtitle;
	private List<Game> sections;
	private List<Task> tags;
	private List<Order> banners;
	private List<Questionnaire> rankings;
	private int total;

	public String getTitle() {
		return title;
	}

	public void setSections(List<Game> sections) {
		this.sections = sections;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Game> getSections() {
		return sections;
	}

	public void setTags(List<Task> tags) {
		this.tags = tags;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public List<Task> getTags() {
		return tags;
	}

	public void setBanners(List<Order> banners) {
		this.banners = banners;
	}

	public List<Order> getBanners() {
		return banners;
	}

	public void setRankings(List<Questionnaire> rankings) {
		this.rankings = rankings;
	}

	public List<Questionnaire> getRankings() {
		return rankings;
	}

	public int getTotal() {
		return total;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * These two have setters only; nothing in this class reads them back.
	 */
	private String imageUrl;
	private int type;

	public void setGameGiftList(List<Questionnaire> gameGiftList) {
		this.rankings = gameGiftList;
	}

	/**
	 * Writes banners, the same field as setBanners; likewise setGoodsList writes tags and
	 * setGameGiftList writes rankings.
	 */
	public void setTaskList(List<Order> taskList) {
		this.banners = taskList;
	}

	public void setGoodsList(List<Task> goodsList) {
		this.tags = goodsList;
	}

	public void setGameList(List<Game> gameList) {
		this.sections = gameList;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setType(int type) {
		this.type = type;
	}
}
