/*
 * Parses a search keyword into the bare search text plus flags for whether it names gifts,
 * activities or games. parse must run before the getters, which then hold the result of that call.
 */
package com.privara.module.p.adapter;

import android.text.TextUtils;

/**
 * 
 * 搜索sug解析。
 * 
 */
class SearchKeyword {
	private boolean hasGame = false, hasGift = false, hasActivity = false;
	private String rawKeyword = null, keyword = null;

	public void parse(String keyword) {
		hasGame = false;
		hasGift = false;
		hasActivity = false;
		rawKeyword = null;
		this.keyword = keyword;
		// Null or empty input leaves every flag false and keeps the keyword as given.
		if (TextUtils.isEmpty(keyword)) {
			return;
		}

		rawKeyword = keyword;
		keyword = keyword.trim().replace(" ", "");

		// A 的 is only dropped when it ends the text or comes before 礼包 or 活动, and replace then
		// removes every 的. Example: "ABC 的礼包" becomes "ABC的礼包", then "ABC礼包", and finally the
		// keyword "ABC" with hasGift set.
		if (keyword.contains("的")) {
			if (keyword.lastIndexOf("的") == keyword.length() - 1) {
				keyword = keyword.replace("的", "");
			} else if (keyword.matches(".*的(礼包|活动).*")) {
				keyword = keyword.replace("的", "");
			}
		}

		if (keyword.contains("礼包")) {
			hasGift = true;
			keyword = keyword.replace("礼包", "");
		}
		if (keyword.contains("活动")) {
			hasActivity = true;
			keyword = keyword.replace("活动", "");
		}

		if (keyword.contains("游戏")) {
			hasGame = true;
			keyword = keyword.replace("游戏", "");
		}

		this.keyword = keyword;
	}
	
	public boolean hasGame() {
		return hasGame;
	}
	
	public void setRawKeyword(String raw) {
		rawKeyword = raw;
	}

	public boolean hasGift() {
		return hasGift;
	}

	public boolean hasActivity() {
		return hasActivity;
	}

	public String getKeyword() {
		return keyword;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(keyword).append("\t")
			.append(hasGift ? "礼包" : "").append("\t")
			.append(hasActivity ? "活动" : "").append("\t")
			.append(hasGame ? "游戏" : "").append("\n");
		return builder.toString();
	}
}
