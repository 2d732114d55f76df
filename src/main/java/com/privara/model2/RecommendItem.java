package com.privara.model2;

import com.privara.game.order.Order;
import com.privara.game.state.Detail;
import com.privara.model.Banner;
import com.privara.model.Category;
import com.privara.model.UserProfile;
import com.privara.model.community.CommunityData;
import com.privara.model.community.VoteItem;

/**
 * One card of the recommend feed. The type (also set as style) picks the holder layout; the link
 * type (also set as sub type) and the link say where a click leads (AdLinkRouter). data holds the
 * card's content: a Banner, Questionnaire, Detail, VoteItem, CommunityData, Order, UserProfile,
 * Contact or Category, whichever setter was used last.
 */
public class RecommendItem {
	private int id;
	private int type;
	private int linkType;
	private String link;
	private boolean recommend;
	private int sortOrder;
	private Object data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * A text id is the target of the card's link.
	 */
	public void setId(String id) {
		this.link = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStyle(int style) {
		this.type = style;
	}

	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}

	public void setSubType(int subType) {
		this.linkType = subType;
	}

	public int getTargetId() {
		return linkType;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getUrl() {
		return link;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	public int getPriority() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setQuestionnaire(Questionnaire questionnaire) {
		this.data = questionnaire;
	}

	public void setBanner(Banner banner) {
		this.data = banner;
	}

	public void setUserProfile(UserProfile profile) {
		this.data = profile;
	}

	public void setOrder(Order order) {
		this.data = order;
	}

	public void setDetail(Detail detail) {
		this.data = detail;
	}

	public void setContact(Contact contact) {
		this.data = contact;
	}

	public void setCategory(Category category) {
		this.data = category;
	}

	public void setVote(VoteItem vote) {
		this.data = vote;
	}

	public void setCommunityData(CommunityData communityData) {
		this.data = communityData;
	}
}
