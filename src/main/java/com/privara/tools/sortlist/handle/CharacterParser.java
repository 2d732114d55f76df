package com.privara.tools.sortlist.handle;

import android.icu.text.Transliterator;

/**
 * Chinese text to pinyin, for sorting names by their sound: Han characters become their pinyin
 * without tone marks, in lower case; other characters stay as they are.
 */
public class CharacterParser {

	private static CharacterParser instance;

	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * "张三" gives "zhang san"; null gives "".
	 */
	public String toPinyin(String text) {
		if (text == null) {
			return "";
		}
		synchronized (transliterator) {
			return transliterator.transliterate(text).trim();
		}
	}
}
