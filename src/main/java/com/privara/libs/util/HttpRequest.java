package com.privara.libs.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import com.privara.libs.utils.EncodeUtils;

/**
 * URLs of the older direct API calls, signed like the request parameters
 * (ParamSuppilerImpl): source = md5(query + "&" + signKey), added last.
 */
public class HttpRequest {

	/**
	 * base?query&source=… ; a null or empty query gives base?source=… signed over signKey
	 * alone.
	 */
	public static String buildUrl(String base, String query, String signKey) {
		StringBuilder url = new StringBuilder(base).append('?');
		String source;
		if (isEmpty(query)) {
			source = EncodeUtils.md5(signKey);
		} else {
			source = EncodeUtils.md5(query + "&" + signKey);
			url.append(query).append('&');
		}
		return url.append("source=").append(source).toString();
	}

	/**
	 * The text underlined, as a link is shown.
	 */
	public static CharSequence formatText(String text) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}
}
