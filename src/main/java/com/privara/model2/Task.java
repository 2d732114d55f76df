/*
 * Serializable bean for a task or reward entry: id, counts, score, progress, quota, texts, times,
 * a FileInfo and many flags, each with its own accessor. A second block of shop-product setters
 * reuses many task fields (setPosition writes id, setRestCount writes total, setListPic writes
 * text), so each getter returns whatever setter ran last for that field. getPercent derives a
 * percentage from total and current, and setFinishedState maps an integer code onto the finished
 * flag.
 */
package com.privara.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class Task implements Serializable {

	private static final long serialVersionUID = 1L;
    /**
     * Shared by setIds and setAccountList; getIds returns whichever list was set last, as the same
     * object.
     */
    private ArrayList<Integer> ids;
    private int count;
	private int id;    // id编号
    private int rank;
	private int limit;
	private int score;
    private int current;
	private int total;
	private int progress;
	private int quota;
	
	private String cover;
	private String category;
	private String title;
	private String name;

	private String detail;
	private String note;
    private String startTime;
    private String endTime;
	private String picUrl;
	private String extraInfo;

	private String subtitle;     // 副标题
	private String message;

	private String label;
	/**
	 * Also filled by setDetailPics; getTags returns the stored array itself, not a copy.
	 */
	private String[] tags;
	private String key;
	private String code;
	private boolean autoPlay;

	private boolean enabled;

	private boolean locked;
	private boolean visible;
	private boolean open;
	private boolean finished;
	private boolean valid;


	private boolean pinned;
	private boolean hasFile;
	private boolean hiddenFlag;
	/**
	 * Set through setOpenFlag and read by isFlagged.
	 */
	private boolean flagged = false;
	private boolean finalFlag;
    private boolean ready = false;
	/**
	 * Held by reference; getFileInfo returns the same FileInfo object that was set.
	 */
	private FileInfo fileInfo;
    private String remark;


	private int maxItems;

	private String text;


    public String getStartTime() {
        return startTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNote() {
        return note;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isReady() {
        return ready;
    }

    public String getSubtitle() {
        return subtitle;
    }


	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIds(ArrayList<Integer> ids) {
		this.ids = ids;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public String getLabel() {
		return label;
	}

	public void setQuota(int quota) {
		this.quota = quota;
	}

	public void setLabel(String label) {
		this.label = label;
	}

    public void setHiddenFlag(boolean hiddenFlag) {
        this.hiddenFlag = hiddenFlag;
    }

	public void setId(int id) {
		this.id = id;
	}

	public void setMessage(String message) {
        this.message = message;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	public int getQuota() {
		return quota;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getId() {
		return id;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public String getCode() {
		return code;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setHasFile(boolean hasFile) {
        this.hasFile = hasFile;
	}

	public int getTotal() {
		return total;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setReady(boolean ready) {
        this.ready = ready;
	}

	public int getCurrent() {
		return current;
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Computes total × 100 / current as floats with one decimal: total 3 and current 4 give
	 * "75.0", total 5 and current 4 give "125.0" because nothing caps it; current 0 returns "0.0".
	 * setRestCount also writes total, and the default locale decides the decimal separator.
	 */
	public String getPercent() { // 获取当前项的百分比
        String result = "0.0";

		if (current != 0) {
			result = String.format("%2.1f", total * 100.0F / current);
		}

		return result;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public int getScore() {
		return score;
	}

	public void setCountValue(int limit) {
		this.limit = limit;
	}


	public void setText(String text) {
		this.text = text;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Code 0 sets finished true and any other value, such as 1 or -1, sets it false; the earlier
	 * value is always overwritten.
	 */
	public void setFinishedState(int i) {
        // 0 表示已结束
        finished = i == 0;
	}

	/**
	 * detail is also written by setDetailPic, so the later of the two calls wins.
	 */
	public void setDetailText(String detailText) {
        this.detail = detailText;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setOpenFlag(boolean flagged) {
		this.flagged = flagged;
	}

	public int getProgress() {
		return progress;
	}

	public void setStartTime(String startTime) {
        this.startTime = startTime;
	}

	public void setFinalFlag(boolean finalFlag) {
		this.finalFlag = finalFlag;
	}

    public String getRemark() {
        return remark;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public boolean isOpen() {
		return open;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isPinned() {
		return pinned;
	}

	public ArrayList<Integer> getIds() {
		return ids;
	}

	public int getCount() {
		return count;
	}

	public String getText() {
		return text;
	}

	public String getDetail() {
		return detail;
	}

	public String[] getTags() {
		return tags;
	}

	/**
	 * Same flag as isFinished.
	 */
	public boolean isDone() {
		return finished;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Product fields with their own storage; setters below that name other properties write task
	 * fields instead.
	 */
	private String productInstruction;
	private String orderId;
	private String templateId;
	private int price;
	private String recordTime;
	private String categoryId;
	private String productId;
	private boolean needTemplate;
	private boolean active;
	private String addTime;
	private boolean belongUs;
	private int cost;
	private String goodsCode;
	private String iconUrl;
	private int inventedType;
	private int isActivity;
	private boolean lightDelivery;
	private boolean newest;
	private boolean notice;
	private String onTime;
	private int productPrice;
	private int productSort;
	private String summary;
	private boolean top;
	private int totalCount;

	public String getInstruction() {
		return productInstruction;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public int getPrice() {
		return price;
	}

	/**
	 * Returns text, which setText and setListPic both write, so getIcon and getText always match.
	 */
	public String getIcon() {
		return text;
	}

	/**
	 * Returns recordTime from setRecordTime; startTime and addTime are separate fields.
	 */
	public String getDate() {
		return recordTime;
	}

	/**
	 * Returns categoryId as set by setCategoryId; picUrl is separate.
	 */
	public String getPicUrlAlt() {
		return categoryId;
	}

	public String getProductId() {
		return productId;
	}

	/**
	 * Reads needTemplate, set by setNeedTemplate.
	 */
	public boolean needsSubmitInfo() {
		return needTemplate;
	}

	public void setAccountList(ArrayList<Integer> accountList) {
		this.ids = accountList;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setBelongUs(boolean belongUs) {
		this.belongUs = belongUs;
	}

	/**
	 * The card code replaces name, read by getName.
	 */
	public void setCardCode(String cardCode) {
		this.name = cardCode;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public void setDetailPic(String detailPic) {
		this.detail = detailPic;
	}

	/**
	 * Detail pictures are kept in tags, so getTags returns them after this call.
	 */
	public void setDetailPics(String[] detailPics) {
		this.tags = detailPics;
	}

	/**
	 * exclusive and hot are kept in pinned and open; onshelf below goes into enabled, recommend
	 * into locked.
	 */
	public void setExclusive(boolean exclusive) {
		this.pinned = exclusive;
	}

	/**
	 * gfid replaces category, which getCategory returns.
	 */
	public void setGfid(String gfid) {
		this.category = gfid;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public void setHot(boolean hot) {
		this.open = hot;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setInventedType(int inventedType) {
		this.inventedType = inventedType;
	}

	public void setIsActivity(int isActivity) {
		this.isActivity = isActivity;
	}

	public void setLightDelivery(boolean lightDelivery) {
		this.lightDelivery = lightDelivery;
	}

	/**
	 * The list picture is stored in text and overwrites setText.
	 */
	public void setListPic(String listPic) {
		this.text = listPic;
	}

	public void setNeedTemplate(boolean needTemplate) {
		this.needTemplate = needTemplate;
	}

	public void setNewest(boolean newest) {
		this.newest = newest;
	}

	public void setNotice(boolean notice) {
		this.notice = notice;
	}

	public void setOnTime(String onTime) {
		this.onTime = onTime;
	}

	public void setOnshelf(boolean onshelf) {
		this.enabled = onshelf;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Position overwrites id: setPosition(3) makes getId() return 3, replacing any id set before.
	 */
	public void setPosition(int position) {
		this.id = position;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * Product code, game price, info and type land in label, progress, remark and count, read by
	 * getLabel, getProgress, getRemark and getCount.
	 */
	public void setProductCode(String productCode) {
		this.label = productCode;
	}

	public void setProductGamePrice(int productGamePrice) {
		this.progress = productGamePrice;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductInfo(String productInfo) {
		this.remark = productInfo;
	}

	public void setProductInstruction(String productInstruction) {
		this.productInstruction = productInstruction;
	}

	public void setProductPrice(int productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductSort(int productSort) {
		this.productSort = productSort;
	}

	public void setProductType(int productType) {
		this.count = productType;
	}

	public void setRecommend(boolean recommend) {
		this.locked = recommend;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	/**
	 * Rest count overwrites total, which getTotal returns and getPercent uses as numerator.
	 */
	public void setRestCount(int restCount) {
		this.total = restCount;
	}

	/**
	 * singleLimit goes into quota, read by getQuota.
	 */
	public void setSingleLimit(int singleLimit) {
		this.quota = singleLimit;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	/**
	 * totalCount is separate from total; getPercent does not read it.
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * inventedType 1 marks a virtual good (a code instead of a parcel).
	 */
	public boolean isVirtualGood() {
		// Any other value, including the default 0, gives false.
		return inventedType == 1;
	}
}
