/*
 * Describes one input field for a form: label, name, hint, placeholder, line count, width, length
 * limit, flags such as editable, secure, multiline and required, and paging settings. A second
 * group of accessors lets the same object carry a priced, stocked entry by reusing field slots,
 * where icon, maxLength and width double as image, stock and price.
 */
package com.privara.model2;

public class Config {

	private String label;  // 标签
	private String name;   // 名称
	private String icon;
	private String value;
    private String hint;
	private String placeholder;
	private int lines;
	private int width;
	/**
	 * Starts at -1, not 0, so an index that was never set differs from the first page.
	 */
	private int pageIndex = -1;
	private int maxLength;// 最大长度

    /**
     * Defaults to 16 entries per page unless setPageSize changes it.
     */
    private int pageSize = 16;

	private boolean editable;
	private boolean secure;
	private boolean multiline;
	private boolean required;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}


	public void setValue(String value) {
		this.value = value;
	}


	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getValue() {
		return value;
	}


	public void setLines(int lines) {
		this.lines = lines;
	}

	public void setName(String name) {
		this.name = name;
	}


	public void setEditable(boolean editable) {
		this.editable = editable;
	}


	public void setWidth(int width) {
		this.width = width;
	}

	public void setLabel(String label) {
		this.label = label;
	}


	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}


	public boolean isRequired() {
		return required;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}


	public boolean isEditable() {
		return editable;
	}


	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}


	public void setHint(String hint) {
		this.hint = hint;
	}


	public boolean isMultiline() {
		return multiline;
	}


	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}


	public boolean isSecure() {
		return secure;
	}

	public int getLines() {
		return lines;
	}


	public String getName() {
		return name;
	}



	public String getLabel() {
		return label;
	}

	public String getIcon() {
		return icon;
	}

	public String getHint() {
		return hint;
	}

	public String getPlaceholder() {
		return placeholder;
	}


	public int getWidth() {
		return width;
	}


	public int getPageIndex() {
		return pageIndex;
	}


	public int getMaxLength() {
		return maxLength;
	}
	private int id;
	private String code;
	private int count;

	/**
	 * getIconUrl and getImageUrl both return icon, so setIcon decides all three getters.
	 */
	public String getIconUrl() {
		return icon;
	}

	public String getImageUrl() {
		return icon;
	}

	/**
	 * Stock lives in maxLength: setStock(5) makes both getStock() and getMaxLength() return 5.
	 */
	public int getStock() {
		return maxLength;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setStock(int stock) {
		this.maxLength = stock;
	}


	/**
	 * Price is stored in width, so getWidth returns the last price set and setWidth overwrites the
	 * price.
	 */
	public void setPrice(int price) {
		this.width = price;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
