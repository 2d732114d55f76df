/*
 * A serializable list row for a vote or questionnaire item: id and parent id, name and texts, a
 * question type with options and choice limits, vote counts that feed a percentage, and start and
 * end text. compareDates turns a start and end string into an upcoming, active or ended state
 * against the device clock. The ListTag overrides carry a tag flag and label. A second set of gift
 * and product setters writes into the same fields, so the value a getter returns depends on which
 * setter filled it last. getName strips an "(旧)" suffix and must run before isOldVersion can
 * report it.
 */
package com.privara.model2;

import android.text.TextUtils;

import com.privara.libs.base.adapter.ListTag;
import com.privara.model.Playlist;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Questionnaire extends ListTag implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values for type, which setType and setLinkType both write.
	 */
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_MULTI = 2;
	public static final int TYPE_TEXT = 3;

	/**
	 * Results of compareDates, which returns only the last three; STATE_NONE never comes from it.
	 */
	public static final int STATE_NONE = 0;
    public static final int STATE_UPCOMING = 1;
    public static final int STATE_ENDED = 2;
    public static final int STATE_ACTIVE = 3;

	private int id;
	private int parentId;
	private String code;
	private String name;
	private String description;
	private String hint;
	private String note;
    private String tip;
	private String remark;
	private int level;
	private boolean hidden;
	private boolean visible;
	private boolean enabled;
	private String startTime;
	private boolean active;
	private String key;
	private int sortOrder;
	private int type;
	private boolean multiChoice;
	private int maxChoices;
	private List<Choice> options;
    private int weight;

	/**
	 * Backing for ListTag's isTag/setTag and getTagStr/setTagStr; false and null until set.
	 */
	private boolean tag = false;
	private String tagStr;
	/**
	 * -1 until setRank is called, so an unranked row differs from rank 0.
	 */
	private int rank = -1;
	private String unit;
	private int votedCount;
	private int totalCount;
	private String displayName;
	private String coverUrl;
	private int position;
    private int sequence;


	/**
	 * Starts at 0, the same value as STATE_NONE.
	 */
	private int status = 0;
	private String picUrl;
	private int count;
	private String answerText;
	private String url;
	private String title;
	private Playlist owner = null;
	private boolean anonymous = false; // 是否匿名
	private boolean locked = false;
	private boolean oldVersion = false;
	private String startText;
	private String endText;
    private String resultText;


    public Questionnaire() {}


    public Questionnaire(int id) {
        this.id = id;
    }

	public Questionnaire(int id, int parentId) {
		this.id = id;
		this.parentId = parentId;
	}


    /**
     * Parses with SimpleDateFormat in Locale.CHINA: a 10-character start selects the date-only
     * pattern, anything else the full date-time pattern, and end is read with that same pattern.
     * Checks run in order, so a start later than now gives STATE_UPCOMING even if end has passed,
     * then a now later than endTime gives STATE_ENDED, otherwise STATE_ACTIVE. A string the
     * pattern cannot read throws ParseException to the caller.
     */
    public static int compareDates(String start, String end) throws ParseException {
        long now = System.currentTimeMillis();

        SimpleDateFormat df = null;

        if (start != null && start.length() == 10) {    // yyyy-MM-dd
            df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        } else {  // yyyy-MM-dd HH:mm:ss
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        }

        Date dateStart = df.parse(start);
        Date dateEnd = df.parse(end);
        long endTime = dateEnd.getTime();
        // The L suffix keeps the multiplication in long arithmetic; the product is 86,400,000 ms.
        if (end.length() == 10) endTime += 24L * 60 * 60 * 1000;

        // Strict comparison: a start exactly equal to now falls through and can yield
        // STATE_ACTIVE.
        if (dateStart.getTime() - now > 0) return STATE_UPCOMING;
        // A date-only end parses to midnight at the start of that day, so it is moved one day on
        // and the questionnaire stays active until the start of the next day.
        if (now - endTime > 0) return STATE_ENDED;

        return STATE_ACTIVE;
    }

	public String getStartText() {
		return startText;
	}

	public String getEndText() {
		return endText;
	}

	public int getType() {
		return type;
	}

	public String getAnswerText() {
		return answerText;
	}

	public int getLevel() {
		return level;
	}

	public Playlist getOwner() {
		return owner;
	}

	public boolean isLocked() {
		return locked;
	}

	public String getTip() {
		return tip;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public int getStatus() {
		return status;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getKey() {
		return key;
	}

	public void setMaxChoices(int maxChoices) {
		this.maxChoices = maxChoices;
	}

	public void setOwner(Playlist owner) {
		this.owner = owner;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setOptions(List<Choice> options) {
		this.options = options;
	}

	public void setMultiChoice(boolean multiChoice) {
		this.multiChoice = multiChoice;
	}

	public int getMaxChoices() {
		return maxChoices;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isMultiChoice() {
		return multiChoice;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getHint() {
		return hint;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getTitle() {
		return title;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getDescription() {
		return description;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	/**
	 * Changes state: when name ends in "(旧)", every occurrence of that text is removed from the
	 * stored name and oldVersion is set, so later calls return the cleaned name and isOldVersion()
	 * stays false until getName() has run once.
	 */
	public String getName() {
		if (!TextUtils.isEmpty(name) && name.endsWith("(旧)")) { // 去掉"(旧)"后缀并标记为旧版本
            name = name.replace("(旧)", "");

            oldVersion = true;
        }
        
		return name;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public String getTagStr() {
		return tagStr;
	}

	public void setVotedCount(int votedCount) {
		this.votedCount = votedCount;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	/**
	 * Becomes true only as a side effect of getName(); setName never sets it, and it is not reset
	 * when setName later stores a name without the suffix.
	 */
	public boolean isOldVersion() {
		return oldVersion;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public boolean isTag() {
		return tag;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getUrl() {
		return url;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getCount() {
		return count;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getId() {
		return id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

	public int getParentId() {
		return parentId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setStartText(String startText) {
		this.startText = startText;
	}

	public String getCode() {
		return code;
	}

	public void setEndText(String endText) {
		this.endText = endText;
	}

	public String getUnit() {
		return unit;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * Divides votedCount by totalCount as floats and formats one decimal: 1 vote of 3 gives
	 * "33.3", 3 of 3 gives "100.0"; totalCount 0 returns "0.0" instead of dividing. String.format
	 * uses the default locale, so the decimal separator can vary.
	 */
	public String getPercent() { // 获取当前项的百分比
        String result = "0.0";

		if (totalCount != 0) {
			result = String.format("%2.1f", votedCount * 100.0F / totalCount);
		}

		return result;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public void setTag(boolean tag) {
		this.tag = tag;
	}

	@Override
	public void setTagStr(String tagStr) {
		this.tagStr = tagStr;
	}

	public int getVotedCount() {
		return votedCount;
	}

	public int getPosition() {
		return position;
	}

    public String getResultText() {
        return resultText;
    }

    public int getSequence() {
        return sequence;
    }

	public String getNote() {
		return note;
	}

    /**
     * Never goes below zero: at 0 the call does nothing.
     */
    public void decrementVotedCount() {
        if (votedCount > 0) votedCount--;
    }

	public int getRank() {
		return rank;
	}

	private String cardCode;
	private String createTime;
	private int itemType;
	private String productCode;
	private boolean taohao;
	private int topFlag;

	/**
	 * The game name is stored in picUrl, so getPicUrl returns it.
	 */
	public void setGameName(String gameName) {
		this.picUrl = gameName;
	}

	/**
	 * endText holds the gift id, and getEndText returns it.
	 */
	public void setGiftId(String giftId) {
		this.endText = giftId;
	}

	/**
	 * Price goes into sortOrder and is read back by both getExchangePrice and getSortOrder.
	 */
	public void setPrice(int price) {
		this.sortOrder = price;
	}

	public int getExchangePrice() {
		return sortOrder;
	}

	/**
	 * count doubles as the game id: setGameId(7) makes getGameId() and getCount() both return 7.
	 */
	public void setGameId(int gameId) {
		this.count = gameId;
	}

	public int getGameId() {
		return count;
	}

	/**
	 * url receives the instruction text; the date goes into coverUrl and the card number into
	 * resultText below.
	 */
	public void setInstruction(String instruction) {
		this.url = instruction;
	}

	public void setDate(String date) {
		this.coverUrl = date;
	}

	public void setCardNumber(String cardNumber) {
		this.resultText = cardNumber;
	}

	/**
	 * hot and top are kept in active and enabled, read through isActive and isEnabled.
	 */
	public void setHot(boolean hot) {
		this.active = hot;
	}

	public void setTop(boolean top) {
		this.enabled = top;
	}

	/**
	 * leftCount overwrites votedCount, which getPercent divides and decrementVotedCount lowers, so
	 * a remaining count set here feeds both.
	 */
	public void setLeftCount(int leftCount) {
		this.votedCount = leftCount;
	}

	/**
	 * hasLeft goes into hidden; singleLimit below goes into position, read by getPosition.
	 */
	public void setHasLeft(boolean hasLeft) {
		this.hidden = hasLeft;
	}

	public void setSingleLimit(int singleLimit) {
		this.position = singleLimit;
	}

	/**
	 * The image url is kept in title: getImageUrl and getTitle return the same value, and setTitle
	 * replaces it.
	 */
	public void setImageUrl(String imageUrl) {
		this.title = imageUrl;
	}

	public String getImageUrl() {
		return title;
	}

	/**
	 * The detail image url replaces description and is returned by getDescription.
	 */
	public void setDetailImageUrl(String detailImageUrl) {
		this.description = detailImageUrl;
	}

	/**
	 * End time lives in unit, so getEndTime and getUnit return the same string; start time has its
	 * own field.
	 */
	public void setEndTime(String endTime) {
		this.unit = endTime;
	}

	public String getEndTime() {
		return unit;
	}

	public String getStartTime() {
		return startTime;
	}

	public int getSortWeight() {
		return weight;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * A product's code is its code: the held-gift list (GiftHolderAdapter) sorts by getCode().
	 */
	public void setGiftCode(String giftCode) {
		// Shares code with setCode; whichever call runs last decides getCode().
		this.code = giftCode;
	}

	/**
	 * The kind of a gift-list row is its id: 0 activity, 1 gift, 3 product (the lists and the
	 * feed's gift card branch on getId()).
	 */
	public void setGiftType(int giftType) {
		// Overwrites id, including one passed to a constructor or setId.
		this.id = giftType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	/**
	 * A clicked activity opens AdLinkRouter.dispatchAdLink(getType(), getAnswerText()) when its
	 * level (the redirect type) is 1.
	 */
	public void setLink(String link) {
		this.answerText = link;
	}

	/**
	 * Link type and redirect type fill type and level, which getType and getLevel return.
	 */
	public void setLinkType(int linkType) {
		this.type = linkType;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setRedirectType(int redirectType) {
		this.level = redirectType;
	}

	public void setTaohao(boolean taohao) {
		this.taohao = taohao;
	}

	public void setTopFlag(int topFlag) {
		this.topFlag = topFlag;
	}
}
