/*
 * Holds one key/value entry of a template with its sort position and notNull and needEncrypt
 * flags, read from and written to org.json objects. Most setters are private, so fromJson is the
 * only way to fill those fields; only detailValue has a public setter. toJson writes the same key
 * names fromJson reads, so a round trip restores the entry, with null strings turned into "".
 */
package com.privara.model2;

import org.json.JSONObject;

/**
 * 模板详细对象
 */
public class TemplateDetail {

	private String detailId;
	private String templateId;
	private String detailKey;
	private String detailValue;

	private int sort;
	/**
	 * Boxed Booleans: null on an object built with new and never filled, non-null after fromJson.
	 */
	private Boolean notNull;
	private Boolean needEncrypt;

	private void setSort(int sort) {
		this.sort = sort;
	}

	private void setNotNull(Boolean notNull) {
		this.notNull = notNull;
	}

	private void setNeedEncrypt(Boolean needEncrypt) {
		this.needEncrypt = needEncrypt;
	}

	private void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	private void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	private void setDetailKey(String detailKey) {
		this.detailKey = detailKey;
	}

	public String getDetailId() {
		return detailId;
	}

	public void setDetailValue(String detailValue) {
		this.detailValue = detailValue;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getDetailKey() {
		return detailKey;
	}

	public String getDetailValue() {
		return detailValue;
	}

	public int getSort() {
		return sort;
	}

	public Boolean getNotNull() {
		return notNull;
	}

	public Boolean getNeedEncrypt() {
		return needEncrypt;
	}

	/**
	 * Each absent key gets a default: "" for the strings, 0 for sort, true for notNull, false for
	 * needEncrypt. A present key of the wrong type, such as sort holding "abc", makes getInt
	 * throw; that and a null jsonObject are caught, the stack trace printed and null returned, so
	 * callers must check for null.
	 */
	public static TemplateDetail fromJson(JSONObject jsonObject) {
		TemplateDetail templateDetail = null;
		try {
			templateDetail = new TemplateDetail();
			if (jsonObject.has("detailId"))
				templateDetail.setDetailId(jsonObject.getString("detailId"));
			else
				templateDetail.setDetailId("");

			if (jsonObject.has("templateId"))
				templateDetail.setTemplateId(jsonObject.getString("templateId"));

			else
				templateDetail.setTemplateId("");
			if (jsonObject.has("detailKey"))
				templateDetail.setDetailKey(jsonObject.getString("detailKey"));

			else
				templateDetail.setDetailKey("");
			if (jsonObject.has("detailValue"))
				templateDetail.setDetailValue(jsonObject.getString("detailValue"));

			else
				templateDetail.setDetailValue("");
			if (jsonObject.has("sort"))
				templateDetail.setSort(jsonObject.getInt("sort"));

			else
				templateDetail.setSort(0);
			if (jsonObject.has("notNull"))
				templateDetail.setNotNull(jsonObject.getBoolean("notNull")
						);
			else
				templateDetail.setNotNull(true);
			if (jsonObject.has("needEncrypt"))
				templateDetail.setNeedEncrypt(jsonObject.getBoolean("needEncrypt")
						);
			else
				templateDetail.setNeedEncrypt(false);

		} catch (Exception e) {
			e.printStackTrace();
			templateDetail = null;
		}
		return templateDetail;
	}

	/**
	 * Null strings are written as "". For a null notNull or needEncrypt, put with a null value
	 * removes the key, so the output lacks it. Any exception yields null.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("detailId", detailId == null ? "" : detailId);
			jsonObject.put("templateId", templateId == null ? "" : templateId);
			jsonObject.put("detailKey", detailKey == null ? "" : detailKey);
			jsonObject.put("detailValue",
					detailValue == null ? "" : detailValue);
			jsonObject.put("sort", sort);
			jsonObject.put("notNull", notNull);
			jsonObject.put("needEncrypt", needEncrypt);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
