/*
 * Static string helpers for display formatting (dates, download speed, byte sizes), simple checks
 * (HTML-like content, non-empty URL) and conversion between text and backslash-u escape sequences.
 * stringToUnicode and unicodeToString reverse each other for strings made only of such escapes.
 * The methods share no state.
 */
package com.privara.libs.utils;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 根据输入的年月日组合成标准的年月日字符串
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	public static String getDataStr(int year, int month, int day) {
		String result = "";
		// Values are only zero-padded, not checked: (7, 13, 5) gives 0007-13-05.
		result = String
				.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
		return result;
	}

	/**
	 * 格式化下载速度,小于1024时以KB/s显示,否则以MB/s显示
	 * 
	 * @param speedCount
	 *            速度,单位KB/s
	 */
	public static String getDownloadVelocity(float speedCount) {
		String velocity = "";
		// Example: 1536 KB/s is at least 1024, so it prints 1.50MB/s.
		if (speedCount < 1024) {
			velocity = String.format(Locale.CHINA, "%.1fKB/s", speedCount);
		} else {
			velocity = String.format(Locale.CHINA, "%.2fMB/s", speedCount / 1024);
		}
		return velocity;
	}

	/**
	 * 获取显示的size
	 * 
	 * @param value
	 */
	public static String getSize(long value) {
		// Every value up to 1024, including zero and negatives, shows 1K. Larger values are
		// truncated, e.g. 1,572,864 gives 1M and exactly 1,048,576 gives 1024K.
		if (value <= 1024) {
			return "1K";
		} else if (value > 1024 && value <= (1024 * 1024)) {
			return value / 1024 + "K";
		} else if (value > (1024 * 1024) && value < (1024 * 1024 * 1024)) {
			return value / (1024 * 1024) + "M";
		} else {
			return value / (1024 * 1024 * 1024) + "G";
		}
	}

	/**
	 * 判断该字符串是否是Html字符串
	 * 
	 * @param content
	 */
	public static boolean isHtml(final String content) {
		boolean result = false;
		if (!TextUtils.isEmpty(content)) {
			// Needs an opening tag, at least one character of body and a closing tag anywhere in
			// the text, across line breaks: <b>x</b> matches, a lone <br> does not.
			final String reg = "<.+>[\\s\\S]+</.+>";
			Matcher m = Pattern.compile(reg).matcher(content);
			result = m.find();
		}
		return result;
	}

	/**
	 * 判断是否是有效的Url地址(仅检查是否为空)
	 * 
	 * @param fileUrl
	 */
	public static boolean isValidApkDownloadUrl(String fileUrl) {
		return !TextUtils.isEmpty(fileUrl);
	}

	/**
	 * String to unicode
	 * 
	 * @param src
	 */
	public static String stringToUnicode(String src) {
		StringBuilder utfString = new StringBuilder();
		for (int i = 0; i < src.length(); i++) {
			char utf8Char = src.charAt(i);
			// Each UTF-16 char becomes one lowercase four-digit escape, so a character outside the
			// Basic Multilingual Plane yields two surrogate escapes.
			utfString.append(String.format(Locale.CHINA, "\\u%04x", (int) utf8Char));
		}
		return utfString.toString();
	}

	/**
	 * 截取字符串str中位置 strStart、strEnd之间的字符串
	 * 
	 * @param str
	 * @param strStart
	 * @param strEnd
	 */
	public static String subString(String str, int strStart, int strEnd) {
		// null for empty input, an empty or reversed range, or a start past the last index; an end
		// past the length is clamped to it.
		if (TextUtils.isEmpty(str) || strStart >= strEnd
				|| strStart > (str.length() - 1)) {
			return null;
		}
		strEnd = strEnd > str.length() ? str.length() : strEnd;
		return str.substring(strStart, strEnd);
	}

	/**
	 * 返回小写字符串
	 * 
	 * @param input
	 */
	public static String toLowerString(String input) {
		String output = input;
		if (output != null && output.length() >= 1) {
			// Uses the default locale's case rules.
			output = output.toLowerCase();
		}
		return output;
	}

	/**
	 * unicode to String
	 * 
	 * @param hex
	 */
	public static String unicodeToString(String hex) {
		StringBuilder sb = new StringBuilder();
		// Text before the first escape ends up in hexs[0] and is skipped. Each later piece must be
		// pure hex, or parseInt throws NumberFormatException.
		String[] hexs = hex.split("\\\\u");
		for (int i = 1; i < hexs.length; i++) {
			int data = Integer.parseInt(hexs[i], 16);
			sb.append((char) data);
		}
		return sb.toString();
	}
}
